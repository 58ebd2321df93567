/*
 * Carries the amount, installment count and option for starting a payment.
 */
package com.welvetix.sdk.plugin.taponphone.event

import com.welvetix.sdk.core.type.Option

internal data class StartPaymentEvent(
    val amount: Long,
    val installments: Int,
    val option: Option
)
