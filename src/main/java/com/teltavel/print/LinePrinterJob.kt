package com.teltavel.print

/**
 * Prints ESC/POS data on a [LinePrinterDevice].
 */
object LinePrinterJob {

    /**
     * Walks the data's report into the device and prints it. Drawer kicks go to
     * [LinePrinterDevice.openDrawer]; a job of drawer kicks alone never opens the printer.
     */
    fun run(data: ByteArray, device: LinePrinterDevice): SendResult {
        val ops = EscPosReader.read(data)
        val printing = ops.any { it !is EscPosReader.Op.Drawer }
        var result = SendResult(true)
        try {
            if (printing) device.open()?.let { return SendResult(false, it) }
            for (op in ops) when (op) {
                is EscPosReader.Op.Text -> device.text(op.line, op.style)
                is EscPosReader.Op.Feed -> device.feedLines(op.lines)
                is EscPosReader.Op.FeedDots -> device.feedDots(op.dots)
                is EscPosReader.Op.Cut -> device.cut()
                is EscPosReader.Op.Image -> device.image(op)
                is EscPosReader.Op.Drawer -> device.openDrawer(op.pin).let { if (!it.ok) result = it }
            }
            if (printing) device.print().let { if (!it.ok) result = it }
            return result
        } finally {
            if (printing) device.close()
        }
    }
}
