package com.nordarex.tsdk.crypto

/** Whether the card reader is available to the owner. */
enum class Availability {
    AVAILABLE,
    UNAVAILABLE,
}
