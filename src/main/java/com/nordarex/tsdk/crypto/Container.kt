package com.nordarex.tsdk.crypto

/** The key under which a [Target] is attached; its value is [id]. */
class Container(@JvmField val id: String) {
    /** The bytes a decoder reads under this key; they sit in the hidden kernel store. */
    fun key(): ByteSource = throw UnsupportedOperationException("hidden kernel store")

    /** The descriptor a holder is created under; it sits in the hidden kernel store. */
    fun descriptor(): Any? = throw UnsupportedOperationException("hidden kernel store")

    companion object {
        /** Hands back the value of the container in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as Container).id
    }
}
