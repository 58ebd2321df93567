package com.nordarex.tsdk.crypto

/** Token shapes: one value, or a pair of values. */
object Tokens {
    enum class Kinds {
        SINGLE, PAIR
    }
}
