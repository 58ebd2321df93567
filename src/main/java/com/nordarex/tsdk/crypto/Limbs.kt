package com.nordarex.tsdk.crypto

/** Selector-coded limb-array helpers (create, compare, convert); the routines sit in the hidden method table, so each call throws. */
object Limbs {
    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden method table")
}
