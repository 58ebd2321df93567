package com.nordarex.tsdk.crypto

/** Formats byte arrays as lower-case hex, one [ByteFormat] per byte. */
object ByteFormatter {
    @JvmStatic
    fun format(bytes: ByteArray): String = bytes.joinToString("") { ByteFormat.format(it) }

    /** Selector-coded entry into the hidden method table; the table is not available here. */
    @JvmStatic
    fun format(args: Array<out Any?>, selector: Int, check: Int, stamp: Int): Any? =
        throw UnsupportedOperationException()

    /** Selector-coded entry into the hidden method table; the table is not available here. */
    @JvmStatic
    fun dispatch(args: Array<out Any?>, selector: Int, check: Int, stamp: Int): Any? =
        throw UnsupportedOperationException()
}
