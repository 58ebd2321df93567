package com.nordarex.tsdk.crypto

/**
 * Plain state of a block decoder of the SDK's hidden strings (its halves and index); its key schedule and
 * round function are the hidden ones of [CipherState], so they throw.
 */
class IntState : DecodeState() {
    @JvmField var padding: Int = 0

    companion object {
        @JvmStatic
        fun swapKeyOrder(keys: IntArray) = CipherState.permuteKeys(keys)

        @JvmStatic
        fun evaluateKey(value: Int): Int = CipherState.roundFunction(value)
    }
}
