package com.nordarex.tsdk.crypto

/**
 * Caches the reflectively resolved helper methods by key.
 */
object MethodCache {
    @JvmField
    val methods: MutableMap<Int, Any?> = java.util.concurrent.ConcurrentHashMap()

    /** The same cache, under the other names the callers use. */
    @JvmField
    val cache: MutableMap<Int, Any?> = methods

    @JvmField
    val methodCache: MutableMap<Int, Any?> = methods

    @JvmField
    val map: MutableMap<Int, Any?> = methods

    /**
     * The SDK resolves its helper classes from a hidden class table; that table is not decoded in
     * this build, so no class can be resolved.
     */
    @JvmStatic
    fun loadClass(index: Int, marker: Char, length: Int): Any {
        throw UnsupportedOperationException()
    }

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
