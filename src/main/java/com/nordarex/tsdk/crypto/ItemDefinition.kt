package com.nordarex.tsdk.crypto

/** An item's six-value container entry: the same holder as [ScrollContainer]. */
typealias ItemDefinition = ScrollContainer

/** Plain holder of an item's parameters: their kind and two bounds. */
class ItemParameters(val kind: Any?, val first: Int, val second: Int)

/** Mode of an item entry; a plain value read by the hidden machinery. */
enum class ItemMode { PRIMARY }
