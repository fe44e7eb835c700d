package com.teltavel.print

/**
 * A printer that takes a receipt line by line, as [LinePrinterJob] walks it.
 */
interface LinePrinterDevice {

    /** Null when the printer is open, otherwise why it is not. */
    fun open(): String?

    fun text(line: String, style: EscPosReader.Style)

    fun feedLines(lines: Int)

    fun feedDots(dots: Int)

    fun cut()

    fun image(image: EscPosReader.Op.Image)

    /** Prints what was added since [open]. */
    fun print(): SendResult

    /** Called at the end of every job, even after a failed [open]. */
    fun close()

    fun openDrawer(pin: Int): SendResult
}
