package com.nordarex.tsdk.crypto

/** Checks a value [DecoderTables] is built from: it must be present. */
internal object StateChecks {
    @JvmStatic
    fun verify(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = requireNotNull(args[0])
}
