/*
 * Turns one byte into signed, unpadded base-16 text, so 10 gives "a".
 */
package com.nordarex.tsdk.crypto

object HexByteFormatter : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence =
        b.toString(16)
}
