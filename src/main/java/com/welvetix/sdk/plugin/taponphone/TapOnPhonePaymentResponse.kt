/*
 * Carries a finished tap-on-phone payment's transaction and reference ids, receipt text and card
 * brand as immutable values.
 */
package com.welvetix.sdk.plugin.taponphone

import com.welvetix.sdk.core.type.CardBrand

data class TapOnPhonePaymentResponse(
    val transactionId: String,
    val referenceId: String,
    val salesReceipt: String,
    /** [CardBrand] enum with card brand */
    val cardBrand: CardBrand
)
