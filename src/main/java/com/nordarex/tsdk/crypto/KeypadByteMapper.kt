/*
 * Adapts a KeyLayout into an int-to-bytes function through KeyLayout.mapByte.
 */
package com.nordarex.tsdk.crypto

internal class KeypadByteMapper(private val layout: KeyLayout) : (Int) -> ByteArray {
    override fun invoke(id: Int): ByteArray {
        return KeyLayout.mapByte(layout, id)
    }
}
