package com.nordarex.tsdk.crypto

/** The look a [PinpadController] gives the PIN pad. */
enum class PinpadStyle {
    DEFAULT,
    ALTERNATE,
    MINIMAL
}
