// Stand-in for LANDI's OmniDriver SDK cash box error.
package com.sdksuite.omnidriver.api

/** A failure of the cash drawer. */
class CashBoxException(message: String?) : OmniDriverException(message)
