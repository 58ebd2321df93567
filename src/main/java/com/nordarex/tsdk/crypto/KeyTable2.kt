package com.nordarex.tsdk.crypto

/** The kind a container's length validator is built with; its value sits in the hidden tables. */
enum class KeyTable2 {
    Shorts
}
