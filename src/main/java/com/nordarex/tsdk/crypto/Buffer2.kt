package com.nordarex.tsdk.crypto

/** A byte buffer kept as a chain of [Segment]s starting at [head]; [size] counts its bytes. */
class Buffer2 {
    @JvmField
    var head: Segment? = null

    @JvmField
    var size: Long = 0L

    private val bytes = java.io.ByteArrayOutputStream()

    fun write(source: ByteArray, offset: Int, byteCount: Int): Buffer2 {
        bytes.write(source, offset, byteCount)
        size += byteCount
        return this
    }

    companion object {
        /** Reads the size (args = [buffer]) or sets it (args = [buffer, size]). */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
            val buffer = args[0] as Buffer2
            if (args.size > 1) {
                buffer.size = args[1] as Long
                return null
            }
            return buffer.size
        }
    }
}
