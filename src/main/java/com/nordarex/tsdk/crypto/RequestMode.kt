package com.nordarex.tsdk.crypto

/** How a kernel request is built. */
enum class RequestMode {
    DEFAULT,
    standard,
    feedback,
}
