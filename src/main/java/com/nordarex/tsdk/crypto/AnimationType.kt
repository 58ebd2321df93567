package com.nordarex.tsdk.crypto

/** The types of container animation the factories name. */
enum class AnimationType {
    DEFAULT;

    companion object {
        @JvmField val dragKey = DEFAULT
    }
}
