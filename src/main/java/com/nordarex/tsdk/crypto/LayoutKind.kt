package com.nordarex.tsdk.crypto

/** Kinds of [LayoutSpec]; plain values. */
enum class LayoutKind { DEFAULT }
