package com.teltavel.core

/**
 * What identifies a build: its flavor, version and the revision it was built from.
 */
data class BuildInfo(
    val flavor: Flavor,
    val versionName: String,
    val versionCode: Long,
    val appRevision: String,
    val debug: Boolean,
)
