package com.teltavel.print

/**
 * The texts for the status and error codes of a LANDI printer.
 */
object LandiPrinterStatus {

    /** Code of a printer that is out of paper. */
    const val PAPER_OUT = 244

    fun message(code: Int): String = when (code) {
        PAPER_OUT -> "The built-in printer is out of paper"
        else -> "The built-in printer reported error $code"
    }
}
