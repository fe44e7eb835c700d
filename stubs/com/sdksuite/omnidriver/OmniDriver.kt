// Stand-in for LANDI's OmniDriver SDK entry point, so the shell runs without a LANDI device.
package com.sdksuite.omnidriver

import android.content.Context
import android.os.Bundle
import com.sdksuite.omnidriver.api.CashBox
import com.sdksuite.omnidriver.api.Printer

/**
 * The driver service's session: here always available, with one printer and one cash box.
 */
class OmniDriver private constructor() {

    /** Connects to the service; the stand-in answers at once. */
    fun init(connection: OmniConnection) = connection.onConnected()

    fun getPrinter(options: Bundle): Printer = Printer()

    fun getCashBox(options: Bundle): CashBox = CashBox()

    companion object {
        fun me(context: Context): OmniDriver = OmniDriver()
    }
}
