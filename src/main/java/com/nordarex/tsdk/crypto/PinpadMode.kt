package com.nordarex.tsdk.crypto

/** The input mode a [PinpadController] sets on the PIN pad. */
enum class PinpadMode {
    DEFAULT
}
