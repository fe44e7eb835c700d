/*
 * Starts MainActivity under Robolectric and checks that it loads the start URL, and that it adds
 * the BuiltInPrinter bridge only when the LANDI service package is installed.
 */
package com.teltavel.app

import android.util.Base64
import android.view.ViewGroup
import android.webkit.WebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun start(): WebView {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The activity's WebView is its content view, so it is the content frame's first child.
        return activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    }

    @Test
    fun opensStartUrlAndPrintsThroughTheBridge() {
        installService()
        val web = start()
        assertEquals("https://app.vendor.example/", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface("BuiltInPrinter") as MainActivity.PrinterBridge
        // It starts non-null, so assertNull proves that print ran and returned null.
        var error: String? = "not run"
        // The print goes through printed's background thread, as the route refuses the calling
        // test thread (see refusesTheMainThread).
        val out = printed { error = bridge.print(Base64.encodeToString("Coffee\nThank you\n".toByteArray(), Base64.NO_WRAP)) }
        assertNull(error)
        assertEquals("[align 0, scale 1/1] Coffee\n[align 0, scale 1/1] Thank you\n", out)
    }

    @Test
    fun noBridgeWithoutTheService() {
        assertNull(shadowOf(start()).getJavascriptInterface("BuiltInPrinter"))
    }
}
