package com.nordarex.tsdk.crypto

/** The kind of PIN pad a session shows; stored as its one-byte type code. */
enum class PinPadType {
    STANDARD,
    ALTERNATE,
    EXTENDED,
    SHUFFLED,
    SHIFTED,
    ADVANCED,
    SIMPLE;

    fun typeCode(): Byte = ordinal.toByte()

    companion object {
        /** The hidden dispatch table's entry point (type from code, enum adapter); the table is not available. */
        @JvmStatic
        fun dispatch(args: Array<Any>, first: Int, second: Int, seed: Int): Any =
            throw UnsupportedOperationException()
    }
}
