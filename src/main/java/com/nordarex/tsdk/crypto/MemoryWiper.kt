package com.nordarex.tsdk.crypto

/** Overwrites secret bytes once they are no longer needed: the array in args[0] is zeroed. */
object MemoryWiper {
    @JvmStatic
    fun wipe(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? {
        (args[0] as ByteArray?)?.fill(0)
        return null
    }
}
