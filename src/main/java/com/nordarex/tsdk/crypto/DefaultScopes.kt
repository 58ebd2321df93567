package com.nordarex.tsdk.crypto

/**
 * The default scope the container suppliers name, and one of the SDK's hidden sets; the table
 * that set is decoded from is hidden, so the lookup throws, as [ReflectionCache.loadClass] does.
 */
object DefaultScopes {
    @JvmField
    val scope: Mode = Mode.DEFAULT

    @JvmStatic
    fun resolve(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden set table")
}
