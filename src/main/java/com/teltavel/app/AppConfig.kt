package com.teltavel.app

import com.teltavel.core.BuildInfo
import com.teltavel.core.CustomerDisplayPolicy
import com.teltavel.core.Flavor
import com.teltavel.core.OriginPolicy

/**
 * The shell's build-time configuration: which flavor this build is and
 * every value that varies by it. `core` holds the *how* (policies,
 * assemblers); this is the *what*.
 */
class AppConfig(
    val flavor: Flavor,
    val build: BuildInfo,
    val startUrl: String,
    val apiBase: String,
    val policy: OriginPolicy,
    val debugOrigin: String?,
    /** Second-screen presentation; null on flavors without a customer display. */
    val cfd: CustomerDisplayPolicy?,
) {
    companion object {
        /**
         * Every value here is fixed at build time, so two calls produce equal configurations.
         */
        fun fromBuild(): AppConfig {
            val flavor = Flavor.of("admin")
            val build = BuildInfo(
                flavor = flavor,
                versionName = "1.0.0",
                versionCode = 5004L,
                appRevision = "ee2e59cf8865a147b547f38f51e8f4d86b8926a4",
                debug = false,
            )
            // Only flavors with a customer display get a display policy, which keeps cfd null
            // exactly when the flavor has none.
            val cfd = if (flavor.customerDisplay) {
                CustomerDisplayPolicy("https://vendor.example/display/", false)
            } else null
            // The policy is built from the same start URL and the same null debug origin held in
            // the fields, so the two cannot disagree.
            return AppConfig(
                flavor = flavor,
                build = build,
                startUrl = "https://app.vendor.example/",
                apiBase = "https://app.vendor.example",
                policy = OriginPolicy.forFlavor(flavor, "https://app.vendor.example/", debugOrigin = null),
                debugOrigin = null,
                cfd = cfd,
            )
        }
    }
}
