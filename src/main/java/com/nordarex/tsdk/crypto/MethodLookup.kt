package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ReflectionCache as SharedCache

/**
 * The SDK's method cache and class table under another name its callers use; both are the ones
 * [com.nordarex.tsdk.internal.ReflectionCache] holds.
 */
object MethodLookup {
    @JvmField
    val methodCache: MutableMap<Int, Any?> = SharedCache.methods

    @JvmField
    val cache: MutableMap<Int, Any?> = SharedCache.methods

    @JvmField
    val xorKeyCache: MutableMap<Int, Any?> = SharedCache.methods

    @JvmStatic
    fun loadClass(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    @JvmStatic
    fun findClass(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    @JvmStatic
    fun decodeMethodClass(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    @JvmStatic
    fun classFor(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    /** Hands out one of the SDK's hidden sets; the table is hidden, so this throws. */
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}
