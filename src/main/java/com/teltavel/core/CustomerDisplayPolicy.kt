package com.teltavel.core

/**
 * How the customer display is presented: the page it shows and whether it is a debug page.
 */
data class CustomerDisplayPolicy(
    val url: String,
    val debug: Boolean,
)
