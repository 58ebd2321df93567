package com.nordarex.tsdk.crypto

/** Byte array helpers: joining, slicing, big-endian numbers and hex. */
object ByteUtils {
    @JvmStatic
    fun concat(parts: Iterable<ByteArray>): ByteArray {
        val out = java.io.ByteArrayOutputStream()
        for (part in parts) out.write(part)
        return out.toByteArray()
    }

    @JvmStatic
    fun copy(bytes: ByteArray?): ByteArray? = bytes?.copyOf()

    @JvmStatic
    fun copyOf(bytes: ByteArray?): ByteArray? = bytes?.copyOf()

    @JvmStatic
    fun copyOfRange(bytes: ByteArray, from: Int, to: Int): ByteArray = bytes.copyOfRange(from, to)

    @JvmStatic
    fun slice(bytes: ByteArray, offset: Int, length: Int): ByteArray = bytes.copyOfRange(offset, offset + length)

    @JvmStatic
    fun write(target: ByteArray, bytes: ByteArray, offset: Int) {
        System.arraycopy(bytes, 0, target, offset, bytes.size)
    }

    /** Reads the first [length] bytes as an unsigned big-endian number. */
    @JvmStatic
    fun readLong(bytes: ByteArray, length: Int): Long {
        var value = 0L
        for (i in 0 until length) value = (value shl 8) or (bytes[i].toLong() and 0xFF)
        return value
    }

    @JvmStatic
    fun toLong(bytes: ByteArray): Long = readLong(bytes, bytes.size)

    /** Writes the low [length] bytes of [value], big-endian. */
    @JvmStatic
    fun toBytes(value: Long, length: Int): ByteArray =
        ByteArray(length) { i -> (value ushr (8 * (length - 1 - i))).toByte() }

    /** True when [value] fits in [bits] unsigned bits. */
    @JvmStatic
    fun isInRange(bits: Int, value: Long): Boolean = value >= 0 && (bits >= 63 || value < (1L shl bits))

    @JvmStatic
    fun areEqual(a: ByteArray?, b: ByteArray?): Boolean = a.contentEquals(b)

    @JvmStatic
    fun hash(bytes: ByteArray?): Int = bytes.contentHashCode()

    @JvmStatic
    fun fromHex(hex: String): ByteArray = HexCodec2.decode(hex)

    @JvmStatic
    fun toHex(bytes: ByteArray): String = HexEncoder.encode(bytes)

    /** True when [needle] occurs in [haystack] as a contiguous run. */
    @JvmStatic
    fun containsBytes(haystack: ByteArray, needle: ByteArray): Boolean =
        (0..haystack.size - needle.size).any { start ->
            needle.indices.all { haystack[start + it] == needle[it] }
        }
}
