package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ReflectionCache as SharedCache

/**
 * The SDK's method cache and class table under another name its callers use; both are the ones
 * [com.nordarex.tsdk.internal.ReflectionCache] holds.
 */
object ClassLookup {
    @JvmField
    val cache: MutableMap<Int, Any?> = SharedCache.methods

    @JvmField
    val methodCache: MutableMap<Int, Any?> = SharedCache.methods

    @JvmStatic
    fun findClass(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    @JvmStatic
    fun find(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    @JvmStatic
    fun lookup(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    /** One of the hidden key sets; the table they are decoded from is hidden, so this throws. */
    @JvmStatic
    fun lookup(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")

    @JvmStatic
    fun classFor(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)
}
