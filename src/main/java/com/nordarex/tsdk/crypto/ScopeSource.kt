package com.nordarex.tsdk.crypto

/** Scope kinds a container's dependency graph names. */
enum class ScopeSource {
    DEFAULT;

    companion object {
        /** The scope a dependency graph is built over unless told otherwise. */
        @JvmField val name = DEFAULT
    }
}
