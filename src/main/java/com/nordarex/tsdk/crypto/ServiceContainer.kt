package com.nordarex.tsdk.crypto

/** A hidden service's container entry: its two names, its set, its entries, its style, its tag and a flag. */
class ServiceContainer(
    val name: Any?,
    val label: Any?,
    val entries: Any?,
    val dependencies: Any?,
    val mode: Any?,
    val tag: Any?,
    val flag: Boolean,
)
