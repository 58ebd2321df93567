package com.nordarex.tsdk.crypto

/** How a card was read, as a transaction record carries it. */
enum class Delegate2 {
    CHIP, CONTACTLESS, SWIPE, FALLBACK, MANUAL
}
