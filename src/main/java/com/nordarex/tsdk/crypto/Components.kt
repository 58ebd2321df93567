package com.nordarex.tsdk.crypto

/** The kernel's component table; its entries are decoded from the hidden class table, so reads throw. */
object Components {
    @JvmStatic
    val core: Any get() = hidden()

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, check: Int, hash: Int): Any? = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden class table")
}
