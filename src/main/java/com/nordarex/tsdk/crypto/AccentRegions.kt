package com.nordarex.tsdk.crypto

/**
 * Hands out the hidden set of accent regions; the table it is decoded from is hidden, so the
 * lookup throws, as [ReflectionCache.loadClass] does.
 */
object AccentRegions {
    @JvmStatic
    fun control(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}

/** An entry of the hidden accent-region set: like the SDK's other hidden sets, it holds names. */
typealias AccentRegion = String
