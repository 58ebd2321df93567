package com.nordarex.tsdk.crypto

/** A padding kind; its constants sit in the hidden tables. */
enum class PaddingSource(private val value: Byte) {
    ;

    fun paddingByte(): Byte = value

    companion object {
        /** Hands out this enum's [PaddingSourceAdapter]; it is built from the hidden tables, so this throws. */
        @JvmStatic
        fun createAdapter(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden class table")

        /** Store key of the keypad codec; its id sits in the hidden string table. */
        @JvmStatic
        fun get(): Container = throw UnsupportedOperationException("hidden container key")
    }
}
