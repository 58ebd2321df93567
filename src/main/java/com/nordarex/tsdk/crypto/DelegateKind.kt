package com.nordarex.tsdk.crypto

/** How a card was read, as the reader reports it. */
enum class DelegateKind {
    CHIP, CONTACTLESS, SWIPE, FALLBACK, MANUAL
}
