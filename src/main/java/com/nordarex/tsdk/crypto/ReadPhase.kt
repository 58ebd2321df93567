package com.nordarex.tsdk.crypto

/** Where a card read stands. */
enum class ReadPhase {
    STARTED,
    FINISHED,
}
