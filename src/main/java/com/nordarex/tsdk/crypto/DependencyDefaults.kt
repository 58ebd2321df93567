package com.nordarex.tsdk.crypto

/** The default a dependency falls back to. */
enum class DependencyDefaults {
    DEFAULT, BASE;

    companion object {
        @JvmField val base = BASE
    }
}
