/*
 * Turns 6 to 10 raw bytes into lowercase hex digits and packs them, one digit per nibble, into a
 * 16-byte KeyData. The high nibble of the first byte records how many digits go past 12, and the
 * digits follow it nibble by nibble. Any nibble the digits don't reach stays zero.
 */
package com.nordarex.tsdk.crypto

import kotlin.random.Random

class BlockEncoder(private val header: Header, private val sink: Sink) {

    companion object {

        @JvmStatic
        @Throws(InvalidLength::class)
        fun fromBytes(bin: ByteArray): KeyData {

            // Only 6 to 10 bytes (12 to 20 digits) are accepted, so the count nibble ranges from 0
            // to 8.
            if (bin.size !in 6..10) {
                throw InvalidLength(bin.size)
            }
            fun hex(n: Int): Char = when (n) {
                in 0..9 -> '0' + n
                in 10..15 -> 'a' + (n - 10)
                else -> throw IllegalArgumentException(n.toString())
            }
            val digits = CharArray(bin.size * 2)
            var idx = 0
            for (b in bin) {
                // Masking keeps a negative byte in 0..255, so -1 gives "ff".
                val v = b.toInt() and 0xFF
                val hi = v ushr 4
                digits[idx++] = hex(hi)
                digits[idx++] = hex(v and 0x0F)
            }
            val shipped = String(digits)

            val trimmed = shipped.trimEnd(*charArrayOf()).toCharArray()
            val out = ByteArray(16) { 0 }
            // First nibble holds the digit count beyond 12; digits follow, left-padded with zeros to 12.
            out[0] = (((maxOf(0, trimmed.size - 12).toByte().toInt() shl 4) and 0xF0).toByte())

            val frontPad = maxOf(0, 12 - trimmed.size)
            for (j in 1 until 1 + frontPad) {
                if (j % 2 == 0) out[j shr 1] = (out[j shr 1].toInt() or ((0 shl 4) and 0xF0)).toByte()
                else out[j shr 1] = (out[j shr 1].toInt() or (0 and 0x0F)).toByte()
            }
            // Nibble position p goes in byte p/2: the high half when p is even, the low half when
            // odd. With 20 digits the count nibble is 8, the first digit fills the low half of
            // out[0], and the last digit fills the high half of out[10].
            var o = 1 + frontPad
            for (c in trimmed) {
                if (o >= 32) break
                val nibble = c.digitToInt(16)
                if (o % 2 == 0) out[o shr 1] = (out[o shr 1].toInt() or ((nibble shl 4) and 0xF0)).toByte()
                else out[o shr 1] = (out[o shr 1].toInt() or (nibble and 0x0F)).toByte()
                o++
            }

            // Overwrite the digit buffer once it has been packed.
            trimmed.indices.forEach { i ->
                trimmed[i] = Random.Default.nextInt().toChar()
            }
            return KeyData(out)
        }
    }
}
