package com.nordarex.tsdk.crypto

/** Types of [LayoutSpec]; plain values. */
enum class LayoutType { STANDARD }
