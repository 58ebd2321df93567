package com.nordarex.tsdk.crypto

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test

/** AES-GCM through the routed entry points: the first 12 bytes of the key material are the nonce, the key starts at 16. */
class WidthTest {
    @Test
    fun decryptUndoesEncrypt() {
        val keyMaterial = ByteArray(48) { it.toByte() }
        val data = "a payment record of some bytes".toByteArray()
        val sealed = Width.encrypt(data, keyMaterial)
        assertEquals(data.size + 16, sealed.size)
        assertArrayEquals(data, Width.decrypt(sealed, keyMaterial))
    }
}
