/*
 * Details of a failed payment; only message is required, every other field may be null.
 */
package com.welvetix.sdk.plugin.taponphone.api

public data class PaymentErrorResponse(
    val transactionId: String?,
    val referenceId: String?,
    val message: String,
    val code: Int?,
    val source: String?,
    val description: String?,
)
