package com.nordarex.tsdk.crypto

/** The provider a hidden container names; its other names stand for the one default. */
enum class Provider {
    DEFAULT;

    companion object {
        @JvmField val instance = DEFAULT

        /** Hands out the provider's hidden tag sequence; the table is hidden, so this throws. */
        @JvmStatic
        fun dispatchSequence(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException("hidden set table")
    }
}
