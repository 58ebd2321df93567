package com.nordarex.tsdk.crypto

/** How a record is read. */
enum class ReadMode {
    DEFAULT,
    STANDARD,
}
