package com.nordarex.tsdk.crypto

/** A hidden container's entry: its two names, its set, what it depends on, its mode and its tag. */
class ModuleConfig(
    val name: Any?,
    val label: Any?,
    val entries: Any?,
    val dependencies: Any?,
    val mode: Any?,
    val tag: Any?,
)
