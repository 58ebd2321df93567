package com.nordarex.tsdk.crypto

/** How a command header is laid out. */
enum class HeaderFormat {
    DEFAULT,
}
