/*
 * Holds key and seed arrays and returns the seed through a static dispatcher that receives the
 * instance in an argument array.
 */
package com.nordarex.tsdk.crypto

/**
 * Holds two byte arrays; only the second one is exposed, through [seedBytes].
 */
class KeySeedMaterial(
    private val keyBytes: ByteArray,
    private val seed: ByteArray
) {
    fun seedBytes(): ByteArray =
        dispatch(arrayOf<Any?>(this), 1475052211, -1475052211, System.identityHashCode(this)) as ByteArray

    companion object {
        private var flagB: Int = 1
        private var flagA: Int = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? = readSeed(args)

        private fun readSeed(args: Array<Any?>): Any? {
            // The first argument slot must hold a KeySeedMaterial, or the cast throws
            // ClassCastException. The seed array itself is returned, not a copy, so callers share
            // it with this object.
            val holder = args[0] as KeySeedMaterial
            val i = flagA + 82
            val i1 = (i and 0.inv()) + (i or -1)
            flagB = i1 % 128
            val value = holder.seed
            if (i1 % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }
    }
}
