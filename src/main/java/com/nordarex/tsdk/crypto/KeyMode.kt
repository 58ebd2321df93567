package com.nordarex.tsdk.crypto

/** Mode of a key container; a plain value read by the hidden machinery. */
enum class KeyMode {
    DEFAULT
}
