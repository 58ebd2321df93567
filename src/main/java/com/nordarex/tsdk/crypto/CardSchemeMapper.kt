/*
 * Converts the internal card scheme enum into the public API's card scheme, one constant to one
 * constant.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.CardScheme

/**
 * Maps the internal [CardSchemeType] to the public [CardScheme].
 */
fun CardSchemeType.toCardScheme(): CardScheme {
    // With no else branch, any new CardSchemeType constant fails compilation until it is mapped
    // here.
    return when (this) {
        CardSchemeType.MASTERCARD -> CardScheme.MASTERCARD
        CardSchemeType.VISA -> CardScheme.VISA
        CardSchemeType.AMERICAN_EXPRESS -> CardScheme.AMERICAN_EXPRESS
        CardSchemeType.DISCOVER -> CardScheme.DISCOVER
        CardSchemeType.EFTPOS -> CardScheme.EFTPOS
    }
}
