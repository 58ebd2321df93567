package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ReflectionCache as SharedCache

/**
 * The SDK's method cache and class table under another name its callers use; both are the ones
 * [com.nordarex.tsdk.internal.ReflectionCache] holds.
 */
object MethodCache {
    @JvmField
    val methods: MutableMap<Int, Any?> = SharedCache.methods

    /** The same cache, under the other names the callers use. */
    @JvmField
    val cache: MutableMap<Int, Any?> = methods

    @JvmField
    val methodCache: MutableMap<Int, Any?> = methods

    @JvmField
    val map: MutableMap<Int, Any?> = methods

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
    fun classFor(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    /** Same as [loadClass]. */
    @JvmStatic
    fun find(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    /** Same as [loadClass]. */
    @JvmStatic
    fun getResources(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)
}
