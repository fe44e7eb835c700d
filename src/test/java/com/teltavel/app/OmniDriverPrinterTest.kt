package com.teltavel.app

import android.content.pm.PackageInfo
import com.sdksuite.omnidriver.api.Printer
import com.teltavel.print.SendResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream

/** Installs the LANDI service package, as a terminal has it. */
internal fun installService() = shadowOf(RuntimeEnvironment.getApplication().packageManager)
    .installPackage(PackageInfo().apply { packageName = OmniDriverPrinter.SERVICE })

/** What the stand-in printer writes while [job] runs on a background thread; echoed after. */
internal fun printed(job: () -> Unit): String {
    val out = ByteArrayOutputStream()
    val console = System.out
    System.setOut(PrintStream(out, true))
    // The job runs on its own thread and is joined, so all of its output is captured before
    // System.out is restored, and the finally restores it even when the job throws.
    try { Thread(job).apply { start(); join() } } finally { System.setOut(console) }
    // Echoed to the real console, so the receipt still shows in the test log.
    return out.toString().also(console::print)
}

@RunWith(RobolectricTestRunner::class)
class OmniDriverPrinterTest {

    private val printer = OmniDriverPrinter(RuntimeEnvironment.getApplication())
    private var result: SendResult? = null

    /**
     * The host is empty and the port is 0, as the bridge sends them; each int becomes a byte, so
     * 250 wraps to -6.
     */
    private fun send(vararg bytes: Int) = printed { result = printer.send("", 0, ByteArray(bytes.size) { bytes[it].toByte() }) }

    private fun text(s: String) = s.map { it.code }.toIntArray()

    @After
    fun ready() { Printer.status = 0 }

    @Test
    fun printsReceiptInTwoSizesAndAlignments() {
        installService()
        // Before any send the status says it connects later; after one good print it reads just
        // ready.
        assertEquals("ready (connects on the first print)", printer.status())
        // ESC a 1 centers and ESC ! 0x30 sets double width and height, shown as scale 5/5; ESC @
        // resets to left and 1/1; ESC d 2 feeds two lines; GS V 66 cuts, and its extra byte is
        // skipped.
        val out = send(0x1B, 'a'.code, 1, 0x1B, '!'.code, 0x30, *text("SHOP\n"), 0x1B, '@'.code,
            *text("Tea 2.50\n"), 0x1B, 'd'.code, 2, 0x1D, 'V'.code, 66, 0)
        assertEquals(SendResult(true), result)
        assertEquals("[align 1, scale 5/5] SHOP\n[align 0, scale 1/1] Tea 2.50\n[feed 2 lines]\n[cut]\n", out)
        assertEquals("ready", printer.status())
    }

    @Test
    fun printsRasterImage() {
        installService()
        // GS v '0', mode 0, then width 1 byte and height 2 as little-endian words; 0xF0 and 0x0F
        // give the left and right four dots of the two rows.
        val out = send(0x1D, 'v'.code, '0'.code, 0, 1, 0, 2, 0, 0xF0, 0x0F)
        assertEquals("[image 8x2, align 0]\n####....\n....####\n", out)
    }

    @Test
    fun drawerKickOpensDrawerWithoutThePrinter() {
        installService()
        // Status 3 is a fault, yet the drawer opens: a reset and a kick alone never open the
        // printer.
        Printer.status = 3
        assertEquals("[cash drawer opened]\n", send(0x1B, '@'.code, 0x1B, 'p'.code, 0, 25, 250))
        assertEquals(SendResult(true), result)
    }

    @Test
    fun faultyPrinterFailsTheJob() {
        installService()
        Printer.status = 3
        // A faulty printer prints nothing and the job returns its code's text; 244 is
        // LandiPrinterStatus.PAPER_OUT.
        assertEquals("", send(*text("Tea\n")))
        assertEquals(SendResult(false, "The built-in printer reported error 3"), result)
        Printer.status = 244
        assertEquals("", send(*text("Tea\n")))
        assertEquals(SendResult(false, "The built-in printer is out of paper"), result)
    }

    @Test
    fun refusesTheMainThread() {
        installService()
        // Called on the test's own thread rather than through printed, so the send fails without
        // printing.
        assertEquals(SendResult(false, "Built-in printer: not connected yet - try again"), printer.send("", 0, byteArrayOf(0x0A)))
    }

    @Test
    fun absentWithoutTheService() {
        // Without installService the package is absent, so present is false.
        assertFalse(printer.present())
        assertEquals("LANDI printer service not installed", printer.status())
    }
}
