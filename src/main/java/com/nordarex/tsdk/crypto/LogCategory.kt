package com.nordarex.tsdk.crypto

/** Part of the SDK a reported error comes from. */
enum class LogCategory {
    TERMINAL,
    CLIENT
}
