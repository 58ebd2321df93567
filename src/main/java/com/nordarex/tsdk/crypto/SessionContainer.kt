package com.nordarex.tsdk.crypto

/** A session's six-value container entry: the same holder as [ScrollContainer]. */
typealias SessionContainer = ScrollContainer

/** Level of a session component; plain values read by the hidden machinery. */
enum class ComponentLevel { STANDARD }
