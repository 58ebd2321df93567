package com.nordarex.tsdk.crypto

/** Where the SDK keeps its registered tint configuration; the table behind it is hidden, so lookups throw. */
object TintRegistry {
    /** One registered configuration: the bytes it is read from. */
    class Entry(private val source: ByteSource) {
        fun config(): ByteSource = source
    }

    @JvmStatic
    fun current(): Entry = throw UnsupportedOperationException()
}
