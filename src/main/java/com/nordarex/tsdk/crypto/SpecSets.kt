package com.nordarex.tsdk.crypto

/**
 * Hands out one of the SDK's hidden sets, as [SetFactory] does; the table is hidden, so each
 * lookup throws, as [ReflectionCache.loadClass] does.
 */
object SpecSets {
    @JvmStatic
    fun resolve(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = SetFactory.create(args, key, salt, seed)
}
