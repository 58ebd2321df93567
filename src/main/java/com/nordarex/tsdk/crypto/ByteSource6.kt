package com.nordarex.tsdk.crypto

/** The byte source a [PinpadController] reads from. */
enum class ByteSource6 {
    DEFAULT,
    PRIMARY,
    SECONDARY,
    ALTERNATE,
    X
}
