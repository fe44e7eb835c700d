// Stand-in for LANDI's OmniDriver SDK print listener.
package com.sdksuite.omnidriver.api

/**
 * Told how a print job ended.
 */
interface OnPrintListener {
    fun onFinish()

    fun onError(code: Int)
}
