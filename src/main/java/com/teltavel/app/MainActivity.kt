package com.teltavel.app

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.webkit.JavascriptInterface
import android.webkit.WebView
import com.teltavel.print.BuiltInRoute

/**
 * The shell's start: opens the shop's web app at the build's start URL and, on a terminal with
 * the LANDI service, hands the page the built-in printer as `BuiltInPrinter`.
 */
class MainActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = AppConfig.fromBuild()
        val web = WebView(this)
        web.settings.javaScriptEnabled = true
        val printer = OmniDriverPrinter(this)
        if (printer.present()) web.addJavascriptInterface(PrinterBridge(printer), "BuiltInPrinter")
        setContentView(web)
        web.loadUrl(config.startUrl)
    }

    /** The page's handle on the route; the page calls it on the WebView's bridge thread. */
    class PrinterBridge(private val route: BuiltInRoute) {

        /** Prints an ESC/POS job given in Base64; null when it printed, else why not. */
        @JavascriptInterface
        fun print(data: String): String? {
            val result = route.send("", 0, Base64.decode(data, Base64.DEFAULT))
            return if (result.ok) null else result.message
        }

        @JavascriptInterface
        fun status(): String = route.status()
    }
}
