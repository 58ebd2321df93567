package com.nordarex.tsdk.crypto

/** The key tables a container's failure entry names; their contents sit in the hidden tables. */
enum class KeyTable {
    Shorts
}
