package com.teltavel.print

/**
 * The outcome of sending a job to a printer: [ok], or why not in [message].
 */
data class SendResult(
    val ok: Boolean,
    val message: String? = null,
)
