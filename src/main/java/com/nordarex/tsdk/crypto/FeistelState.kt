package com.nordarex.tsdk.crypto

/** The block decoder state of the hidden strings under the name some callers use; it is [CipherState]. */
typealias FeistelState = CipherState

/** Same as [CipherState.permuteKeys]. */
fun CipherState.Companion.adjustKey(keys: IntArray) = permuteKeys(keys)

/** Same as [CipherState.roundFunction]. */
fun CipherState.Companion.roundValue(value: Int): Int = roundFunction(value)
