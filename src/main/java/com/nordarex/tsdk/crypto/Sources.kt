package com.nordarex.tsdk.crypto

/** Where a dependency comes from; the other names stand for the one default source. */
enum class Sources {
    DEFAULT_SOURCE;

    companion object {
        @JvmField val defaultSource = DEFAULT_SOURCE
        @JvmField val source = DEFAULT_SOURCE
        @JvmField val primary = DEFAULT_SOURCE
    }
}
