package com.nordarex.tsdk.crypto

/** One challenge of an authentication header: its scheme and its key-value parameters. */
class ConfigEntry(
    val scheme: String,
    val params: Map<String?, String>,
) {
    companion object {
        // The selector names a field of the entry; the table that maps it is hidden.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? =
            throw UnsupportedOperationException("hidden field table")
    }
}
