/*
 * Carries the transaction id, reference id and API card brand of an approved payment.
 */
package com.welvetix.sdk.plugin.taponphone.api

data class PaymentApprovedResponse(
    val transactionId: String,
    val referenceId: String,
    val cardBrand: CardBrand
)
