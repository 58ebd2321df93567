package com.nordarex.tsdk.crypto

/**
 * Caches the reflectively resolved runtime helper methods by key.
 */
object RuntimeClasses {
    @JvmField
    val methodCache: MutableMap<Int, Any?> = java.util.concurrent.ConcurrentHashMap()

    /**
     * The SDK resolves its helper classes from a hidden class table; that table is not decoded in
     * this build, so no class can be resolved.
     */
    @JvmStatic
    fun loadClass(index: Int, marker: Char, length: Int): Any {
        throw UnsupportedOperationException()
    }

    @JvmStatic
    fun load(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    @JvmStatic
    fun resolve(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)

    @JvmStatic
    fun resolveClass(index: Int, marker: Char, length: Int): Any = loadClass(index, marker, length)
}
