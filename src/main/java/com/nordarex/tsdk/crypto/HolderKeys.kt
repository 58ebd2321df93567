package com.nordarex.tsdk.crypto

/**
 * The containers holders are kept under. Their ids are hidden strings reached through the class
 * table, so the keys throw, as [ReflectionCache.loadClass] does.
 */
object HolderKeys {
    @JvmStatic
    val scroll: Container
        get() = throw UnsupportedOperationException()

    @JvmStatic
    val text: Container
        get() = throw UnsupportedOperationException()
}
