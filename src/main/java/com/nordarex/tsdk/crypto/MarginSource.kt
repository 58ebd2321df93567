package com.nordarex.tsdk.crypto

/** A margin kind; its constants sit in the hidden tables. */
enum class MarginSource(private val value: Byte) {
    ;

    fun marginByte(): Byte = value

    companion object {
        /** Hands out this enum's [MarginSourceAdapter]; it is built from the hidden tables, so this throws. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden class table")
    }
}
