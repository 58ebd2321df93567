package com.nordarex.tsdk.crypto

/** Shared default scope settings of the containers. */
class ScopeDefaults private constructor() {
    companion object {
        @JvmField val instance = ScopeDefaults()
    }
}
