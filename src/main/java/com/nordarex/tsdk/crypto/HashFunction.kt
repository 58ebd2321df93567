package com.nordarex.tsdk.crypto

/** A hash function, as a MAC is built over it: the size of its output in bytes. */
interface HashFunction {
    fun getOutputSize(): Int
}
