package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ReflectionCache as SharedCache

/**
 * The SDK's method cache and class table under the names the crypto files use; both are the ones
 * [com.nordarex.tsdk.internal.ReflectionCache] holds.
 */
object ReflectionCache {
    @JvmField
    val methods: MutableMap<Int, Any?> = SharedCache.methods

    /** The same cache, under the name the Java callers use. */
    @JvmField
    val methodCache: MutableMap<Int, Any?> = methods

    @JvmField
    val cache: MutableMap<Int, Any?> = methods

    @JvmField
    val lookupCache: MutableMap<Int, Any?> = methods

    @JvmStatic
    fun loadClass(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    /** Same as [loadClass]. */
    @JvmStatic
    fun resolveClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    /** Same as [loadClass]. */
    @JvmStatic
    fun lookupClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    /** Same as [loadClass]. */
    @JvmStatic
    fun findClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    /** Same as [loadClass]. */
    @JvmStatic
    fun lookup(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    /** Same as [loadClass]. */
    @JvmStatic
    fun load(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)
}
