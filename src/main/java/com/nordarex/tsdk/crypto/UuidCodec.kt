package com.nordarex.tsdk.crypto

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.UUID

/**
 * UUID to byte array conversion utilities.
 */
class UuidCodec {
    companion object {
        /**
         * @param uuid UUID
         * @return length of UUID in bytes
         */
        private fun uuidLength(uuid: UUID): Int {
            return 16
        }

        /**
         * @param uuid UUID
         * @return big-endian bytes of the most and then the least significant bits of the UUID
         */
        private fun uuidBytes(uuid: UUID): ByteArray {
            return ByteBuffer.allocate(uuidLength(uuid))
                .putLong(uuid.mostSignificantBits)
                .putLong(uuid.leastSignificantBits)
                .array()
        }

        /**
         * XORs the overlapping bytes of the given arrays and appends the remaining bytes of the longer one.
         * @param src1 first byte array
         * @param src2 second byte array
         * @return combined bytes
         */
        @JvmStatic
        fun concat(src1: ByteArray, src2: ByteArray): ByteArray {
            if (src1.size > src2.size) {
                // Swapping makes src1 never the longer one, so the XOR loop stays within both
                // arrays.
                return concat(src2, src1)
            }
            val result = ByteArray(src1.size)
            var i = 0
            while (i < src1.size) {
                // The toByte call drops the sign extension from toInt, so 0x0F xor 0xFF gives
                // 0xF0.
                result[i] = (src1[i].toInt() xor src2[i].toInt()).toByte()
                i++
            }
            // Sizes 2 and 3 give 3 bytes: two XORed, the last copied. An empty src1 returns a copy
            // of src2.
            return result + src2.copyOfRange(src1.size, src2.size)
        }

        /**
         * @param bytes byte representation of UUID
         * @return buffer wrapping the bytes
         */
        private fun wrapBuffer(bytes: ByteArray): ByteBuffer =
            ByteBuffer.wrap(bytes)

        /**
         * @param uuid UUID
         * @return byte representation of UUID with the first three fields in little-endian order
         */
        @JvmStatic
        fun uuidToBytes(uuid: UUID): ByteArray {
            // Reads 4, 2, 2 and 8 bytes in order, so leading bytes 00 11 22 33 44 55 66 77 become
            // 33 22 11 00 55 44 77 66.
            val buffer = wrapBuffer(uuidBytes(uuid))
            // First three UUID fields little-endian, the last eight bytes big-endian
            return ByteBuffer.allocate(uuidLength(uuid))
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(buffer.int)
                .putShort(buffer.short)
                .putShort(buffer.short)
                .order(ByteOrder.BIG_ENDIAN)
                .putLong(buffer.long)
                .array()
        }
    }
}
