package com.nordarex.tsdk.crypto

import java.math.BigInteger
import com.nordarex.tsdk.internal.ReflectionCache as SharedCache

/** Shared constants of the SDK's crypto code, and its method cache and class table under this name. */
object Constants {
    @JvmField
    val ONE: BigInteger = BigInteger.ONE

    /** The dependency key that [ConfigFactory2] hands to [Dependencies] sits in the hidden class table. */
    @JvmStatic
    val value: Any
        get() = throw UnsupportedOperationException("hidden dependency key")

    @JvmField
    val methodCache: MutableMap<Int, Any?> = SharedCache.methods

    @JvmStatic
    fun loadClass(index: Int, marker: Char, length: Int): Any = SharedCache.loadClass(index, marker, length)
}
