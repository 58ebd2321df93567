package com.nordarex.tsdk.crypto

/** A tint kind; its constants sit in the hidden tables. */
enum class ByteSource8(private val value: Byte) {
    ;

    fun byteCode(): Byte = value

    companion object {
        /** Hands out this enum's [ByteSource8Setter]; it is built from the hidden tables, so this throws. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden class table")
    }
}
