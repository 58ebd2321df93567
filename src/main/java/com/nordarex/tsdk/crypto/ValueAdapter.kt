package com.nordarex.tsdk.crypto

/** Turns an enum value into the byte a packed field stores, and back. */
interface ValueAdapter<T> {
    fun encode(value: T): Byte
    fun decode(value: Byte): T

    companion object {
        /** Decodes the byte in args[1] with the adapter in args[0]; the keys are not used. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            (args[0] as ValueAdapter<*>).decode(args[1] as Byte)
    }
}
