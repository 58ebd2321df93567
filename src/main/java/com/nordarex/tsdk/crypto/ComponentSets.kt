package com.nordarex.tsdk.crypto

/** The hidden set table under the name some factories use; it is [SetRegistry]. */
typealias ComponentSets = SetRegistry
