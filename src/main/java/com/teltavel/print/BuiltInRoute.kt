package com.teltavel.print

/**
 * A printer built into the terminal, reached in place of a network receipt printer.
 */
interface BuiltInRoute {

    /** Names the route to the user. */
    val label: String

    /** Whether this device has the printer. */
    fun present(): Boolean

    /** The printer's state, for the user. */
    fun status(): String

    /** Prints ESC/POS [data] meant for the network printer at [host]:[port]. */
    fun send(host: String, port: Int, data: ByteArray): SendResult

    /** Asks for whatever access the printer needs; true once it is granted. */
    fun requestAccess(): Boolean
}
