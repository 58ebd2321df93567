package com.nordarex.tsdk.crypto

/** The hidden set table under the name the secure-container provider uses. */
typealias RuntimeDispatcher = SetRegistry
