package com.teltavel.core

/**
 * A build flavor of the shell and what it has.
 */
enum class Flavor(
    /** Whether the flavor drives a second, customer-facing screen. */
    val customerDisplay: Boolean,
) {
    ADMIN(customerDisplay = false);

    companion object {
        /** The flavor of the given build name, such as `admin`; throws for an unknown name. */
        fun of(name: String): Flavor = valueOf(name.uppercase())
    }
}
