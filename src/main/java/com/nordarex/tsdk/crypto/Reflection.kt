package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.internal.ReflectionCache as SharedCache

/**
 * The SDK's method cache and class table under another name its callers use; both are the ones
 * [com.nordarex.tsdk.internal.ReflectionCache] holds.
 */
object Reflection {
    @JvmField
    val methodCache: MutableMap<Int, Any?> = SharedCache.methods

    @JvmField
    val methods: MutableMap<Int, Any?> = methodCache

    @JvmStatic
    fun loadClass(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)

    @JvmStatic
    fun findClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)
}
