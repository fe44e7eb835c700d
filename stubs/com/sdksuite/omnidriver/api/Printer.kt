// Stand-in for LANDI's OmniDriver SDK printer: writes the receipt to standard output instead of paper.
package com.sdksuite.omnidriver.api

import android.os.Bundle
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO

/**
 * The built-in printer. What it is told is kept until [startPrint], which writes it out.
 */
class Printer {

    /** 0 when ready, else the code of the fault. */
    val status: Int get() = Companion.status

    private val receipt = StringBuilder()
    private var ascScale = 1
    private var hzScale = 1

    fun openDevice(mode: Int) = receipt.setLength(0)

    fun closeDevice() = Unit

    fun setGray(gray: Int) = Unit

    /** Selects the font tables; the stand-in prints one font. */
    fun setFormat(ascFormat: Int, hzFormat: Int) = Unit

    fun setFormat(format: Bundle) {
        ascScale = format.getInt("ascScale", 1)
        hzScale = format.getInt("hzScale", 1)
    }

    fun addText(text: String, align: Int) {
        receipt.append("[align $align, scale $ascScale/$hzScale] $text\n")
    }

    fun feedLine(lines: Int) {
        receipt.append("[feed $lines lines]\n")
    }

    fun feedPixel(dots: Int) {
        receipt.append("[feed $dots dots]\n")
    }

    fun cutPaper() {
        receipt.append("[cut]\n")
    }

    /** Draws the PNG one character a dot: `#` for dark, `.` for light. */
    fun addImage(png: ByteArray, align: Int, offset: Int) {
        val image = ImageIO.read(ByteArrayInputStream(png))
        receipt.append("[image ${image.width}x${image.height}, align $align]\n")
        for (y in 0 until image.height) {
            for (x in 0 until image.width) {
                receipt.append(if (image.getRGB(x, y) and 0xFF < 128) '#' else '.')
            }
            receipt.append('\n')
        }
    }

    fun startPrint(listener: OnPrintListener) {
        if (status != 0) return listener.onError(status)
        print(receipt)
        receipt.setLength(0)
        listener.onFinish()
    }

    companion object {
        /** The status every printer reports; a test sets another to act out a fault. */
        @Volatile var status = 0
    }
}
