/*
 * Returns size bytes from a new strong SecureRandom instance, which may block.
 */
package com.nordarex.tsdk.crypto

import java.security.SecureRandom

internal object RandomBytesFunction : (Int) -> ByteArray {
    override fun invoke(size: Int): ByteArray = ByteArray(size).also {
        SecureRandom.getInstanceStrong().nextBytes(it)
    }
}
