package com.nordarex.tsdk.crypto

/** The defaults a container config is built with; their values sit in the hidden tables. */
enum class ConfigDefaults {
    layoutAnimation
}
