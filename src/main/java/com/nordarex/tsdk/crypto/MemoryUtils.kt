package com.nordarex.tsdk.crypto

/** Overwrites secret bytes once they are no longer needed. */
object MemoryUtils {
    @JvmStatic
    fun clear(bytes: ByteArray?) {
        bytes?.fill(0)
    }
}
