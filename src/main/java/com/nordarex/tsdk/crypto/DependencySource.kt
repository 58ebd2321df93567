package com.nordarex.tsdk.crypto

/** Kinds its callers pick between; plain values. */
enum class DependencySource {
    DEFAULT, PRIMARY, VERTEX;

    companion object {
        @JvmField val primary = PRIMARY
        @JvmField val defaultSource = DEFAULT
        @JvmField val convertData = DEFAULT
    }
}
