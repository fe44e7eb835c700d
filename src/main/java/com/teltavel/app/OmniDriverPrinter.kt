package com.teltavel.app

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.os.Looper
import com.teltavel.print.BuiltInRoute
import com.teltavel.print.EscPosReader
import com.teltavel.print.LandiPrinterStatus
import com.teltavel.print.LinePrinterDevice
import com.teltavel.print.LinePrinterJob
import com.teltavel.print.SendResult
import com.sdksuite.omnidriver.OmniConnection
import com.sdksuite.omnidriver.OmniDriver
import com.sdksuite.omnidriver.api.CashBoxException
import com.sdksuite.omnidriver.api.OmniDriverException
import com.sdksuite.omnidriver.api.OnPrintListener
import com.sdksuite.omnidriver.api.Printer
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicReference

/**
 * The built-in printer of a LANDI device, driven through LANDI's
 * OmniDriver service.
 */
class OmniDriverPrinter(private val context: Context) : BuiltInRoute {

    override val label = "LANDI OmniDriver"

    /** Raised only when the service refused our init listener. */
    @Volatile private var bindRefused = false

    /** A session we currently believe is live. Cleared by a disconnect
     *  callback. */
    @Volatile private var connected = false

    /** Why the last attempt to reach the service failed; surfaced by
     *  [status]. */
    @Volatile private var lastProblem: String? = null

    /** Created on first use. */
    private val driver: OmniDriver by lazy { OmniDriver.me(context.applicationContext) }

    /** The latch a connect() is blocked in; null otherwise. */
    private val waiting = AtomicReference<CountDownLatch?>(null)

    /**
     * Any failure of the lookup counts as not installed. The check runs on every call and is never
     * cached.
     */
    fun serviceInstalled(): Boolean = runCatching {
        context.packageManager.getPackageInfo(SERVICE, 0)
        true
    }.getOrDefault(false)

    /**
     * Nothing here clears bindRefused, so once the service refuses, this route stays absent for
     * the life of the object.
     */
    override fun present(): Boolean = !bindRefused && serviceInstalled()

    /** Reads only local state; never calls the service. */
    override fun status(): String = when {
        !serviceInstalled() -> "LANDI printer service not installed"
        bindRefused -> "the LANDI printer service would not connect"
        connected -> "ready"
        else -> lastProblem ?: "ready (connects on the first print)"
    }

    /**
     * One job at a time: this serialises connect(), keeps the single waiting latch to one caller
     * and stops two jobs from sharing a Device.
     */
    @Synchronized
    override fun send(host: String, port: Int, data: ByteArray): SendResult {
        connect()?.let { return SendResult(false, "Built-in printer: $it") }
        return LinePrinterJob.run(data, Device())
    }

    /** Establishes the session, blocking the calling thread until the
     *  service calls back. Returns null when connected, otherwise the
     *  reason it is not. */
    private fun connect(): String? {
        if (connected) return null
        // Never block the main thread waiting for the service.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return "not connected yet - try again"
        }
        // The latch is published before init() so a callback that fires during init() still
        // releases it.
        val latch = CountDownLatch(1)
        waiting.set(latch)
        try {
            driver.init(connection)
            // On timeout connected stays false, so the next send retries the connection.
            if (!latch.await(CONNECT_WAIT_S, TimeUnit.SECONDS)) {
                return "the LANDI printer service did not answer"
            }
        } catch (e: RuntimeException) {
            return "the LANDI printer service failed to start (${e.javaClass.simpleName})"
        } finally {
            // Cleared so a later callback finds no latch to release.
            waiting.set(null)
        }
        // A disconnect also releases the latch, so the state is re-read after waiting rather than
        // assumed connected.
        return if (connected) null
        else lastProblem ?: "the LANDI printer service is not connected"
    }

    override fun requestAccess(): Boolean {
        return true
    }

    /** Shared across sessions; releases whichever connect() is waiting. */
    private val connection = object : OmniConnection {
        override fun onConnected() {
            connected = true
            lastProblem = null
            waiting.get()?.countDown()
        }

        // Counting down here lets a waiting connect() return the reason at once instead of waiting
        // the full 5 s.
        override fun onDisconnected(reason: Int) {
            connected = false
            // Reason 1: the service refused the listener.
            if (reason == 1) bindRefused = true
            lastProblem = when (reason) {
                1 -> "the LANDI printer service would not connect"
                2 -> "the LANDI printer service stopped (it reconnects on the next print)"
                else -> "the LANDI printer service disconnected ($reason)"
            }
            waiting.get()?.countDown()
        }
    }

    /** Walks an EscPosReader report into OmniDriver Printer calls. */
    private inner class Device : LinePrinterDevice {

        /**
         * Null until open(); until then the text, feed, cut and image calls do nothing.
         */
        private var printer: Printer? = null

        /** The (ASC, HZ) scale last applied to the format, so a run of
         *  same-sized lines pays one setFormat call, not one per line. */
        private var current: Pair<Int, Int>? = null

        override fun open(): String? {
            val device = driver.getPrinter(Bundle())
            // Stored before the status check so close() still closes a device that opened with a
            // bad status.
            printer = device
            device.openDevice(0)
            // Paper out does not stop the job from being built.
            val status = device.status
            if (status != 0 && status != LandiPrinterStatus.PAPER_OUT) {
                return LandiPrinterStatus.message(status)
            }
            device.setGray(GRAY)
            // current stays null after this, so the first text line always sends its own profile.
            device.setFormat(2048, 18433)
            return null
        }

        override fun text(line: String, style: EscPosReader.Style) {
            val device = printer ?: return
            // A blank line only feeds paper and leaves the format and current unchanged.
            if (line.isBlank()) { device.feedLine(1); return }
            // The format persists on the printer; only re-send it when
            // the scale changes.
            val wanted = scaleOf(style)
            // For example, a double-width line followed by a plain line costs two setFormat calls,
            // but ten plain lines in a row cost one.
            if (current != wanted) {
                val profile = Bundle()
                profile.putInt("ascSize", 4)
                profile.putInt("ascScale", wanted.first)
                profile.putInt("hzSize", 2)
                profile.putInt("hzScale", wanted.second)
                device.setFormat(profile)
                current = wanted
            }
            device.addText(line, alignOf(style.align))
        }

        override fun feedLines(lines: Int) {
            printer?.feedLine(lines)
        }

        override fun feedDots(dots: Int) {
            printer?.feedPixel(dots)
        }

        override fun cut() {
            printer?.cutPaper()
        }

        override fun image(image: EscPosReader.Op.Image) {
            val device = printer ?: return
            val bitmap = Bitmap.createBitmap(image.widthDots, image.height, Bitmap.Config.ARGB_8888)
            try {
                // One row buffer is reused: a 100-dot-high image takes 100 setPixels calls.
                val row = IntArray(image.widthDots)
                for (y in 0 until image.height) {
                    for (x in 0 until image.widthDots) {
                        row[x] = if (image.black(x, y)) Color.BLACK else Color.WHITE
                    }
                    bitmap.setPixels(row, 0, image.widthDots, 0, y, image.widthDots, 1)
                }
                // PNG is lossless, so the quality argument has no effect on the output.
                val png = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
                device.addImage(png, alignOf(image.align), 0)
            } finally {
                // Recycled even when compress or addImage throws.
                bitmap.recycle()
            }
        }

        override fun print(): SendResult {
            val device = printer ?: return SendResult(false, "The built-in printer is not open")
            // Both callbacks set the result before counting down, so once the wait succeeds
            // result.get() is non-null.
            val latch = CountDownLatch(1)
            val result = AtomicReference<SendResult>()
            device.startPrint(object : OnPrintListener {
                override fun onFinish() {
                    result.set(SendResult(true))
                    latch.countDown()
                }

                override fun onError(code: Int) {
                    result.set(SendResult(false, LandiPrinterStatus.message(code)))
                    latch.countDown()
                }
            })
            if (!latch.await(PRINT_WAIT_S, TimeUnit.SECONDS)) {
                // The job may still be printing; no retry here.
                return SendResult(false, "The built-in printer did not confirm within 60 s - check the paper before reprinting")
            }
            return result.get()
        }

        override fun close() {
            // Errors on close are ignored.
            runCatching { printer?.closeDevice() }
        }

        /**
         * Only these two driver exceptions become a failed result; any other exception reaches the
         * caller.
         */
        override fun openDrawer(pin: Int): SendResult = try {
            driver.getCashBox(Bundle()).openBox()
            SendResult(true)
        } catch (e: CashBoxException) {
            SendResult(false, "The cash drawer did not open (${e.message ?: "LANDI cash box error"})")
        } catch (e: OmniDriverException) {
            SendResult(false, "The cash drawer is not available on this device (${e.message ?: "LANDI driver error"})")
        }
    }

    companion object {
        /** Package of the LANDI OmniDriver service. */
        const val SERVICE = "com.sdksuite.omnidriver"

        /** How long connect() waits for the service to call back. */
        private const val CONNECT_WAIT_S = 5L

        /** How long print() waits for the job to be confirmed. */
        private const val PRINT_WAIT_S = 60L

        /** Print density passed to setGray. */
        private const val GRAY = 3

        /** (ASC, HZ) scale for a run style. */
        internal fun scaleOf(style: EscPosReader.Style): Pair<Int, Int> = when {
            style.doubleWidth && style.doubleHeight -> 5 to 5
            style.doubleWidth -> 2 to 2
            style.doubleHeight -> 4 to 4
            else -> 1 to 1
        }

        /**
         * The when covers every Align value, so adding a new alignment will not compile until it
         * is mapped here.
         */
        internal fun alignOf(align: EscPosReader.Align): Int = when (align) {
            EscPosReader.Align.LEFT -> 0
            EscPosReader.Align.CENTER -> 1
            EscPosReader.Align.RIGHT -> 2
        }
    }
}
