package com.nordarex.tsdk.crypto

/** One choice of a choice set; it reports its byte code. */
interface ChoiceSet {
    fun code(): Byte
}
