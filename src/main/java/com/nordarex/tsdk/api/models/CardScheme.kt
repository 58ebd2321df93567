package com.nordarex.tsdk.api.models

enum class CardScheme {
    VISA,
    MASTERCARD,
    AMERICAN_EXPRESS,
    DISCOVER,
    EFTPOS,
}
