package com.nordarex.tsdk.crypto

/**
 * Caches the reflectively resolved helper methods by key.
 */
object ReflectionLookup {
    @JvmField
    val cache: MutableMap<Int, Any?> = java.util.concurrent.ConcurrentHashMap()

    val methods: MutableMap<Int, Any?> = cache

    /**
     * The SDK resolves its helper classes from a hidden class table; that table is not decoded in
     * this build, so no class can be resolved.
     */
    @JvmStatic
    fun loadClass(index: Int, marker: Char, length: Int): Any {
        throw UnsupportedOperationException()
    }

    @JvmStatic
    fun lookupClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)
}
