package com.nordarex.tsdk.crypto

/** What kind of handler an entry is. */
enum class ModeType {
    LABEL,
    SESSION,
}
