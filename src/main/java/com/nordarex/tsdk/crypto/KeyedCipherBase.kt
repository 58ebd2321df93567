/*
 * An abstract ProcessingTimeout that keeps an optional KeyMaterial plus key and seed arrays. Only
 * the seed is readable, through seedBytes, which also updates companion counters shared by every
 * subclass instance.
 */
package com.nordarex.tsdk.crypto

/**
 * Base class holding an optional [KeyMaterial] and two byte arrays; only the seed is exposed.
 */
abstract class KeyedCipherBase(
    size: Int,
    private val keyHolder: KeyMaterial?,
    private val keyBytes: ByteArray,
    private val seed: ByteArray
) : ProcessingTimeout(size) {

    /**
     * Returns the stored array itself, so a caller that writes to it changes this object's seed.
     * flagB is overwritten twice from counterA, and the second value decides whether the method
     * returns.
     */
    fun seedBytes(): ByteArray {
        val start = counterA
        val i = start + 121
        flagB = i % 128
        val value = this.seed
        val i2 = start + 119
        flagB = i2 % 128
        if (i2 % 2 == 0) {
            return value
        }
        throw NullPointerException()
    }

    override fun toString(): String {
        val i = counterA + 15
        flagB = i % 128
        if (i % 2 == 0) {
            val formatter = ByteFormatter
            return ""
        }
        val formatter = ByteFormatter
        throw NullPointerException()
    }

    companion object {
        private var flagB = 0
        private var counterA = 1
    }
}
