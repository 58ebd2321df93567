/*
 * Builds a SecureRandom whose engine is a SpiDivider wrapping the given SpiSource and whose
 * provider is the Notify object.
 */
package com.nordarex.tsdk.crypto

import java.security.Provider
import java.security.SecureRandom
import java.security.SecureRandomSpi

class SafeRandom constructor(spi: SecureRandomSpi, provider: Provider): SecureRandom(spi, provider) {
    companion object {
        fun create(spiSource: SpiSource): SafeRandom {
            return SafeRandom(
                SpiDivider(spiSource),
                Notify
            )
        }
    }
}
