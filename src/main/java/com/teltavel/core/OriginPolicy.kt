package com.teltavel.core

import java.net.URI

/**
 * The origins the shell trusts for a flavor.
 */
data class OriginPolicy(
    val flavor: Flavor,
    /** Each as `scheme://host[:port]`. */
    val trusted: Set<String>,
) {
    companion object {
        /** Trusts the start URL's origin, plus the debug origin when one is given. */
        fun forFlavor(flavor: Flavor, startUrl: String, debugOrigin: String?): OriginPolicy =
            OriginPolicy(flavor, setOfNotNull(originOf(startUrl), debugOrigin))

        private fun originOf(url: String): String {
            val uri = URI(url)
            val port = if (uri.port == -1) "" else ":${uri.port}"
            return "${uri.scheme}://${uri.host}$port"
        }
    }
}
