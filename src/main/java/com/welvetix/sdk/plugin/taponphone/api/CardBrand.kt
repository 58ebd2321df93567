/*
 * Defines the card brands exposed by this API and converts the core SDK's card brand type into
 * them.
 */
package com.welvetix.sdk.plugin.taponphone.api

enum class CardBrand {
    UNKNOWN,
    MASTERCARD,
    MAESTRO,
    VISA,
    VISA_ELECTRON,
    ELO
}

/**
 * Any core brand without a matching constant here falls through the else branch to UNKNOWN, so the
 * conversion returns a value for every input.
 */
fun com.welvetix.sdk.core.type.CardBrand.toApiCardBrand(): CardBrand =
    when (this) {
        com.welvetix.sdk.core.type.CardBrand.VISA -> CardBrand.VISA
        com.welvetix.sdk.core.type.CardBrand.VISA_ELECTRON -> CardBrand.VISA_ELECTRON
        com.welvetix.sdk.core.type.CardBrand.MASTERCARD -> CardBrand.MASTERCARD
        com.welvetix.sdk.core.type.CardBrand.MAESTRO -> CardBrand.MAESTRO
        com.welvetix.sdk.core.type.CardBrand.ELO -> CardBrand.ELO
        else -> CardBrand.UNKNOWN
    }
