package com.nordarex.tsdk.crypto

/** A hidden container's entry: its two names, its set, what it depends on, its mode and its tag. */
class ContainerSpec(
    val name: Any?,
    val label: Any?,
    val entries: Any?,
    val dependencies: Any?,
    val mode: Any?,
    val tag: Any?,
) {
    /** The short form some callers use: a kind and its two bounds. */
    constructor(kind: Any?, first: Int, second: Int = -1) : this(kind, first, second, null, null, null)
}
