package com.nordarex.tsdk.crypto

/** The card scheme inside the SDK; CardSchemeMapper maps it to the public CardScheme. */
enum class CardSchemeType {
    MASTERCARD,
    VISA,
    AMERICAN_EXPRESS,
    DISCOVER,
    EFTPOS,
}
