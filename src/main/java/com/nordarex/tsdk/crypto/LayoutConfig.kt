package com.nordarex.tsdk.crypto

/** The layout flags a container pulse is built with; their values sit in the hidden tables. */
enum class LayoutConfig {
    defaultFlags
}
