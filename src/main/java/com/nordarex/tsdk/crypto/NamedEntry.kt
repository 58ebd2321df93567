package com.nordarex.tsdk.crypto

/** An entry known by its name, with an optional attached value. */
open class NamedEntry(val name: String, val value: Any?)
