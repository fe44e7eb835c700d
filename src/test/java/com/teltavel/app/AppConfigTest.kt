/*
 * Checks that the admin build's config has the admin flavor, trusts only its start URL's origin
 * and has a null cfd.
 */
package com.teltavel.app

import com.teltavel.core.Flavor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class AppConfigTest {

    @Test
    fun adminBuildTrustsItsStartOriginAndHasNoCustomerDisplay() {
        val config = AppConfig.fromBuild()
        // Two calls must give equal policies, so the policy is the same on every call.
        assertEquals(AppConfig.fromBuild().policy, config.policy)
        assertEquals(Flavor.ADMIN, config.build.flavor)
        assertEquals(setOf("https://app.vendor.example"), config.policy.trusted)
        assertNull(config.cfd)
    }
}
