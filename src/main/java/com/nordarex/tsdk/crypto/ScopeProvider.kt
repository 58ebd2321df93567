package com.nordarex.tsdk.crypto

/** Hands out the hidden scope sets of the credential containers, from [SetRegistry]. */
object ScopeProvider {
    @JvmStatic
    fun scopes(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = SetRegistry.lookup(args, key, salt, seed)
}
