package com.nordarex.tsdk.crypto

/** A tag of the SDK's registries; its names and lookups sit in the hidden class table. */
open class Tag {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<out Any?>, selector: Int, check: Int, stamp: Int): Any? =
            throw UnsupportedOperationException()

        @JvmStatic
        fun dispatchLookup(key: String, info: Any?, extra: Any?, flag: Boolean, code: Int): Any? =
            throw UnsupportedOperationException()

        @JvmStatic
        fun fromName(name: String): Tag = throw UnsupportedOperationException()
    }
}
