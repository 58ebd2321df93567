package com.nordarex.tsdk.crypto

/** The kinds of container animation the factories name. */
enum class AnimationKind { DEFAULT, STANDARD, PRIMARY }
