package com.nordarex.tsdk.crypto

/** A hidden container's entry: its two names, its set, what it depends on, its options and its tag. */
class ContainerHolder(
    val name: String,
    val label: String,
    val entries: Set<*>,
    val dependencies: Any?,
    val options: Any?,
    val tag: String,
) {
    companion object {
        /** Store key of the key holder; its id sits in the hidden string table. */
        @JvmStatic
        fun keyHandle(): Container = throw UnsupportedOperationException("hidden container key")
    }
}
