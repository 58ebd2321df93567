package com.nordarex.tsdk.crypto

import java.security.Provider
import java.security.SecureRandomSpi

/** Where a [SafeRandom] takes its random bytes from. */
interface SpiSource {
    fun nextBytes(count: Int): ByteArray
}

/** The random-number SPI of a [SafeRandom]: every byte, seed bytes included, comes from [source]. */
class SpiDivider(private val source: SpiSource) : SecureRandomSpi() {
    override fun engineSetSeed(seed: ByteArray) {
        // The source seeds itself; extra seed material is not mixed in.
    }

    override fun engineNextBytes(bytes: ByteArray) {
        source.nextBytes(bytes.size).copyInto(bytes)
    }

    override fun engineGenerateSeed(numBytes: Int): ByteArray = source.nextBytes(numBytes)
}

/** The provider a [SafeRandom] is registered under; it offers no services of its own. */
object Notify : Provider(SafeRandom::class.java.name, 1.0, SafeRandom::class.java.name) {
    private fun readResolve(): Any = Notify
}
