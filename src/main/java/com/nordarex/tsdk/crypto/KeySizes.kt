package com.nordarex.tsdk.crypto

/**
 * The minimum key lengths of the SDK's key kinds; the table they are decoded from is hidden, so
 * each lookup throws, as [ReflectionCache.loadClass] does.
 */
object KeySizes {
    @JvmStatic
    fun lookup(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

    @JvmStatic
    fun lengthOf(kind: Any?): Int = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden size table")
}

/** Thrown when key data is shorter or longer than its kind allows. */
class KeyDataException(message: String) : IllegalArgumentException(message)
