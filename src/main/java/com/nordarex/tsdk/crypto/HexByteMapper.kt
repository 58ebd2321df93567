/*
 * Maps a byte to signed base-16 digits without padding, so -1 gives "-1".
 */
package com.nordarex.tsdk.crypto

object HexByteMapper : (Byte) -> CharSequence {
    override fun invoke(b: Byte): CharSequence =
        b.toString(16)
}
