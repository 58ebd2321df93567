package com.nordarex.tsdk.crypto

/** The styles of container animation the factories name. */
enum class AnimationStyle { DEFAULT, STANDARD, dragListener }
