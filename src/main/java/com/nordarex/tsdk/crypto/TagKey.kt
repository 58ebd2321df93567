package com.nordarex.tsdk.crypto

/** A key into the kernel's tag store; its name is read through the hidden class table. */
open class TagKey : Tag() {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden class table")
    }
}
