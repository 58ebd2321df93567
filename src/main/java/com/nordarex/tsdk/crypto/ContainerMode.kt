package com.nordarex.tsdk.crypto

/** Kinds its callers pick between; plain values. */
enum class ContainerMode {
    DEFAULT, STANDARD, PRIMARY, SECONDARY, ALTERNATE, INSTANCE;

    companion object {
        @JvmField val standard = STANDARD
        @JvmField val defaults = DEFAULT
        @JvmField val defaultMode = DEFAULT
        @JvmField val alternate = ALTERNATE
        @JvmField val instance = INSTANCE
    }
}
