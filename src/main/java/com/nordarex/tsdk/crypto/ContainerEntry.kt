package com.nordarex.tsdk.crypto

/** A hidden container's entry: its two names, its set, what it depends on, its mode and its tag. */
class ContainerEntry(
    val name: Any?,
    val label: Any?,
    val entries: Any?,
    val dependencies: Any?,
    val mode: Any?,
    val tag: Any?,
) {
    companion object {
        /** Hands out one of the SDK's hidden sets; the table is hidden, so this throws. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden set table")
    }
}
