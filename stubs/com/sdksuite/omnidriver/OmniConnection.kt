// Stand-in for LANDI's OmniDriver SDK connection listener.
package com.sdksuite.omnidriver

/**
 * Told when the session with the driver service starts or ends.
 */
interface OmniConnection {
    fun onConnected()

    fun onDisconnected(reason: Int)
}
