package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ReflectionCache as SharedCache

/**
 * The SDK's method cache and class table under another name its callers use; both are the ones
 * [com.nordarex.tsdk.internal.ReflectionCache] holds.
 */
object ReflectionHelper {
    @JvmField
    val methodCache: MutableMap<Int, Any?> = SharedCache.methods

    @JvmField
    val methods: MutableMap<Int, Any?> = methodCache

    @JvmField
    val cache: MutableMap<Int, Any?> = methodCache

    @JvmStatic
    fun loadClass(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    @JvmStatic
    fun resolveClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    @JvmStatic
    fun lookupClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    @JvmStatic
    fun findClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    @JvmStatic
    fun lookupRealClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    /** Nothing to set up: the cache is filled as methods are resolved. */
    @JvmStatic
    fun init() {
    }

    /** Would call a method of the hidden class table. */
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
        throw UnsupportedOperationException("hidden class table")
}
