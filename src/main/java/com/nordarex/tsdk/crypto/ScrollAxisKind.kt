package com.nordarex.tsdk.crypto

/** Scroll axis kinds of a [ScrollContainer]; plain values. */
enum class ScrollAxisKind { DEFAULT }
