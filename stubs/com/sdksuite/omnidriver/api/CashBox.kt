// Stand-in for LANDI's OmniDriver SDK cash box: writes to standard output instead of kicking a drawer.
package com.sdksuite.omnidriver.api

/** The terminal's cash drawer. */
class CashBox {
    fun openBox() = println("[cash drawer opened]")
}
