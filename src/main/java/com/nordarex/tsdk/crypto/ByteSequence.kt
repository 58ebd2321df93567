package com.nordarex.tsdk.crypto

/** An immutable sequence of bytes. */
class ByteSequence(private val data: ByteArray) {

    /** What a sequence is built for. */
    interface Mode

    companion object {
        /** The UTF-8 bytes of [s]. */
        @JvmStatic
        fun fromString(s: String): ByteSequence = ByteSequence(s.toByteArray(Charsets.UTF_8))

        /** args = [sequence]: its bytes; the keys are not used. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as ByteSequence).data
    }
}
