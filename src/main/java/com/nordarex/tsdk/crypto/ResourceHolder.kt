package com.nordarex.tsdk.crypto

/** Keys of the hidden resource table, and its dispatcher. */
object ResourceHolder {
    @JvmField val baseDependencies: Any? = null

    // The handler a key selects sits in the hidden class table.
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
        throw UnsupportedOperationException("hidden class table")
}
