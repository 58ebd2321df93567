package com.nordarex.tsdk.crypto

/** Kinds of [ContainerOptions]; plain values. */
enum class OptionsKind { DEFAULT }
