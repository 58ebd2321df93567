package com.nordarex.tsdk.crypto

/** The scope a task, feature or name lookup works in; DEFAULT when none is given. */
class Scope {
    companion object {
        @JvmField
        val DEFAULT = Scope()
    }
}
