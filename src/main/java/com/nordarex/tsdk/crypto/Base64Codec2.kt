/*
 * Turns a byte array into a hex string, a big-endian long, a random fill, a ByteBuffer or the
 * result of DecodeHelper.decode. Each public method passes the array to dispatch with two tags,
 * and dispatch picks the operation from their sum. The sums are 1 for hex, 2 for decoding, 3 for
 * the long and 4 for random fill, and any other sum wraps the array in a buffer.
 */
package com.nordarex.tsdk.crypto

import java.nio.ByteBuffer
import java.security.SecureRandom

object Base64Codec2 {

    private val secureRandom = SecureRandom()

    @JvmStatic
    fun decodeLong(bytes: ByteArray): Long {
        // The tags sum to 3, so this takes the big-endian branch and needs at least eight bytes.
        return dispatch(arrayOf(bytes), -1874919291, 1874919294, System.currentTimeMillis().toInt()) as Long
    }

    @JvmStatic
    fun fillRandom(bytes: ByteArray): ByteArray {
        // The tags sum to 4, so the caller's array is overwritten in place and the same array is
        // returned.
        return dispatch(arrayOf(bytes), -1848094562, 1848094566, System.currentTimeMillis().toInt()) as ByteArray
    }

    @JvmStatic
    fun toByteBuffer(bytes: ByteArray): ByteBuffer {
        // The tags sum to 0, which falls to the else branch and wraps the array.
        return dispatch(arrayOf(bytes), -1977366002, 1977366002, System.currentTimeMillis().toInt()) as ByteBuffer
    }

    @JvmStatic
    fun toStringValue(bytes: ByteArray): String {
        return dispatch(arrayOf(bytes), 297113032, -297113031, System.currentTimeMillis().toInt()) as String
    }

    @JvmStatic
    fun decodeText(bytes: ByteArray): String {
        return dispatch(arrayOf(bytes), -105607957, 105607959, System.currentTimeMillis().toInt()) as String
    }

    private fun decodeAscii(args: Array<Any?>): Any? {
        val bytes = args[0] as ByteArray
        val decoded = DecodeHelper.decode(bytes)
        return decoded
    }

    private fun wrapBuffer(args: Array<Any?>): Any? {
        val bytes = args[0] as ByteArray
        // The buffer shares the caller's array, so later writes on either side are visible to the
        // other.
        return ByteBuffer.wrap(bytes)
    }

    // Lowercase hex digit for a nibble value.
    private fun hexDigit(nibble: Int): Char {
        return when (nibble) {
            in 0..9 -> '0' + nibble
            in 10..15 -> 'a' + (nibble - 10)
            else -> throw IllegalArgumentException(nibble.toString())
        }
    }

    @JvmStatic
    fun dispatch(args: Array<Any?>, op: Int, expected: Int, key: Int): Any? {
        // The operation is selected by the sum of the two tags.
        return when (op + expected) {
            1 -> {
                // Lowercase hex encoding, empty input gives an empty string.
                val bytes = args[0] as ByteArray
                var hex = ""
                if (bytes.isNotEmpty()) {
                    val chars = CharArray(bytes.size shl 1)
                    for (i in bytes.indices) {
                        // Masking with 0xf after the shift cancels sign extension, so byte -1
                        // becomes "ff" and hexDigit always gets a value from 0 to 15.
                        val b = bytes[i].toInt()
                        chars[i shl 1] = hexDigit((b ushr 4) and 0xf)
                        chars[(i shl 1) + 1] = hexDigit(b and 0xf)
                    }
                    hex = String(chars)
                }
                hex
            }
            2 -> decodeAscii(args)
            3 -> {
                // Big-endian value of the first eight bytes.
                var acc = 0L
                // sliceArray throws if there are fewer than eight bytes, and any bytes after the
                // eighth are ignored.
                val bytes = (args[0] as ByteArray).sliceArray(0..7)
                for (i in bytes.indices) {
                    // Masking with 0xFF keeps negative bytes from spreading their sign, so bytes
                    // 00 00 00 00 00 00 01 02 give 258.
                    acc += (bytes[i].toLong() and 0xFF) shl (bytes.size - 1 - i) * 8
                }
                acc
            }
            4 -> {
                val bytes = args[0] as ByteArray
                secureRandom.nextBytes(bytes)
                bytes
            }
            else -> wrapBuffer(args)
        }
    }
}
