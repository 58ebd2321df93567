package com.nordarex.tsdk.crypto

/** Kind of a container's value range. */
enum class RangeKind { DEFAULT, STANDARD, PRIMARY }
