package com.nordarex.tsdk.crypto

/** Base of the SDK's byte-backed holders; [source] is what each holder hands up on creation. */
abstract class ByteBufferBase(val source: Any?) : Element() {
    /** The holder's bytes sit in the hidden kernel store under [source], so this throws. */
    open fun getBytes(): ByteArray = throw UnsupportedOperationException("hidden kernel store")

    /** The holder's working buffer, which subclasses pack their fields into; it sits in the hidden kernel store too. */
    fun getBuffer(): ByteArray = throw UnsupportedOperationException("hidden kernel store")

    /** Reads the holder from [bytes] at [offset] and answers the offset past it; needs the hidden kernel store. */
    open fun write(bytes: ByteArray?, offset: Int): Int = throw UnsupportedOperationException("hidden kernel store")

    /** Copying the bytes needs the hidden kernel store too. */
    override fun snapshot(): Element = throw UnsupportedOperationException("hidden kernel store")

    override fun restore(source: Element, offset: Int): Unit = throw UnsupportedOperationException("hidden kernel store")

    companion object {
        // Keyed entry into the hidden holder table, which is not available. Not static on the JVM: Java subclasses declare their own.
        fun dispatch(args: Array<Any?>, key1: Int, key2: Int, key3: Int): Any? =
            throw UnsupportedOperationException("hidden class table")
    }
}
