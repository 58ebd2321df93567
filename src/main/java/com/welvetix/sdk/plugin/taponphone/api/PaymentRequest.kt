/*
 * One charge request: amount and paymentType are required; installments, referenceId and metadata
 * default to null.
 */
package com.welvetix.sdk.plugin.taponphone.api

public data class PaymentRequest(
    val amount: Long,
    val paymentType: PaymentType,
    val installments: Int? = null,
    val referenceId: String? = null,
    val metadata: String? = null,
)
