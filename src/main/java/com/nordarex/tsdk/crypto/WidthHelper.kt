package com.nordarex.tsdk.crypto

/**
 * Hands out one of the SDK's hidden sets, as [SetFactory] does; the table is hidden, so each
 * lookup throws, as [ReflectionCache.loadClass] does.
 */
object WidthHelper {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = SetFactory.dispatch(args, key, salt, seed)

    @JvmStatic
    fun computeSet(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = SetFactory.createSet(args, key, salt, seed)

    @JvmStatic
    fun newSet(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = SetFactory.createSet(args, key, salt, seed)
}
