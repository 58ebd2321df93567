package com.nordarex.tsdk.crypto

/** Plain holder of the values the container factories build it from. */
class ScrollContainer(
    val first: String,
    val second: String,
    val keys: Set<*>,
    val dependencies: Any?,
    val mode: Any?,
    val extra: String,
    /** Whether the container scrolls; most callers leave it at its default. */
    val scrollable: Boolean = false,
) {
    companion object {
        /** Hands back the validator held by the container in args[0] (its [dependencies]). */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = (args[0] as ScrollContainer).dependencies
    }
}
