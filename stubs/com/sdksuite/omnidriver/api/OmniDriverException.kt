// Stand-in for LANDI's OmniDriver SDK driver error.
package com.sdksuite.omnidriver.api

/** A failure of the driver service. */
open class OmniDriverException(message: String?) : RuntimeException(message)
