package com.nordarex.tsdk.crypto

/** The kernel's tag registry; its tags and sets are decoded from the hidden table, so lookups throw. */
object TagRegistry {
    @JvmStatic
    val statusTag: TagKey get() = hidden()

    @JvmStatic
    val recordsTag: TagKey get() = hidden()

    @JvmStatic
    val pinPadConfiguration: TagKey get() = hidden()

    @JvmStatic
    val definition: Tags.Tag get() = hidden()

    @JvmStatic
    fun resolve(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

    @JvmStatic
    fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any = hidden()

    private fun hidden(): Nothing = throw UnsupportedOperationException("hidden tag table")
}
