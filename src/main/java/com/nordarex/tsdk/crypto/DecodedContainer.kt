package com.nordarex.tsdk.crypto

/** A decoded six-value container entry: the same holder as [ScrollContainer]. */
typealias DecodedContainer = ScrollContainer
