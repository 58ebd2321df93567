/*
 * SortKey is an ordered key built from a two-digit score plus major and minor numbers. The
 * constructor widens the score to four digits and passes all three values to KeyValidator.
 * compareTo and equals both look at score, major and minor, so ordering and equality agree.
 * keyBytes packs the same values into three bytes on first use. The companion object holds string
 * and method-name decoding for the error message and reflective lookups, with resolved methods
 * cached by id.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method

class SortKey(
    shortScore: Int,
    private val major: Int,
    private val minor: Int
) : Comparable<SortKey> {
    private val score: Int

    /**
     * The array is built once, on first access, and keyBytes returns that same instance each time.
     * For example, score 2023, major 4 and minor 7 become encodeByte(23), encodeByte(4) and
     * encodeByte(7).
     */
    private val bytes: ByteArray by lazy {
        ByteArray(3).also { b ->
            val lastTwoDigits = scoreValue() % 100
            b[0] = encodeByte(lastTwoDigits)
            val majorValue = rankOf(this@SortKey)
            b[1] = encodeByte(majorValue)
            val minorValue = minorOf(this@SortKey)
            b[2] = encodeByte(minorValue)
        }
    }

    init {
        // Two-digit scores 0..49 map to 20xx, 50..99 to 19xx; anything else is rejected.
        val base = when (shortScore) {
            in 0..49 -> 2000
            in 50..99 -> 1900
            else -> {
                val message = arrayOfNulls<Any>(1)
                // The decoded message goes into slot 0 of the holder array, and only its first 3
                // chars are kept. The exception code is 22 + 991 = 1013.
                decodeString(intArrayOf(-564355426, 1403762683), 3, message)
                throw CodedException(22 + 991, (message[0] as String).intern() + shortScore)
            }
        }
        // For example, 23 becomes 2023 and 75 becomes 1975.
        score = base + shortScore
        KeyValidator.validate(score, major, minor)
    }

    fun scoreValue(): Int = score

    fun keyBytes(): ByteArray = bytes

    override fun compareTo(other: SortKey): Int =
        dispatch(arrayOf<Any?>(this, other), -1942240112, 1942240112, System.identityHashCode(this)) as Int

    /**
     * Uses the same three fields as compareKeys, so equal keys always compare as 0.
     */
    override fun equals(other: Any?): Boolean =
        other is SortKey && score == other.score && major == other.major && minor == other.minor

    override fun hashCode(): Int = (major * 31 + minor) * 31 + score

    companion object {
        private val stringPool: IntArray = intArrayOf()
        private val nameBytes: ByteArray = byteArrayOf()

        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, guard: Int, hash: Int): Any {
            return compareKeys(args)
        }

        private fun encodeByte(value: Int): Byte =
            ByteEncoder.encode(arrayOf<Any?>(value), 1548266394, -1548266394, value) as Byte

        // Resolves a hidden static method once, caches it by id and invokes it;
        // reflective wrapper exceptions are unwrapped to their cause.
        private fun invokeHidden(
            id: Int,
            classOffset: Int,
            classKey: Char,
            classLength: Int,
            nameLength: Int,
            parameterTypes: Array<Class<*>>,
            args: Array<Any?>
        ): Any? {
            // Any Throwable, not only reflective ones, is rethrown as its cause when it has one.
            try {
                val cache = HiddenClasses.methodCache
                var method = cache[id]
                if (method == null) {
                    val owner = HiddenClasses.loadClass(classOffset, classKey, classLength) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, nameLength, name)
                    // The method is called with a null receiver, so it must be static.
                    method = owner.getMethod(name[0] as String, *parameterTypes)
                    cache[id] = method
                }
                return (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun unmaskKey(value: Int): Int =
            invokeHidden(
                2088758631, 34, 0.toChar(), 1194, nameBytes.size.toByte().toInt(),
                arrayOf(Int::class.javaPrimitiveType!!), arrayOf<Any?>(value)
            ) as Int

        // Decodes a string packed as pairs of ints through a 16-round block transform.
        private fun decodeString(encoded: IntArray, length: Int, result: Array<Any?>) {
            val listener = BitShift()
            val arr = CharArray(4)
            val res = CharArray(encoded.size * 2)
            val unmasked = IntArray(stringPool.size) { unmaskKey(stringPool[it]) }
            val keyCount = unmasked.size
            val buffer = IntArray(keyCount)
            val keys = IntArray(stringPool.size) { unmaskKey(stringPool[it]) }
            System.arraycopy(keys, 0, buffer, 0, keyCount)
            listener.index = 0
            // Each pass reads a pair of ints as four 16-bit chars and joins them into left and
            // right 32-bit halves. Nothing in this method advances listener.index, so the loop
            // ends only when the hidden call at the bottom moves it.
            while (listener.index < encoded.size) {
                val idx = listener.index
                val first = encoded[idx]
                arr[0] = (first shr 16).toChar()
                arr[1] = first.toChar()
                arr[2] = (encoded[idx + 1] shr 16).toChar()
                arr[3] = encoded[idx + 1].toChar()
                listener.left = (arr[0].code shl 16) + arr[1].code
                listener.right = (arr[2].code shl 16) + arr[3].code
                BitShift.mixKeys(buffer)
                // Each round XORs the round key into left and derives next from the mixed value.
                // It then swaps the halves, like a Feistel network.
                for (round in 0 until 16) {
                    listener.left = listener.left xor buffer[round]
                    val mixed = BitShift.mixValue(listener.left)
                    val next = invokeHidden(
                        -525720768, 51, 9557.toChar(), 3031, 0,
                        arrayOf(Any::class.java, Int::class.javaPrimitiveType!!, Any::class.java, Any::class.java),
                        arrayOf<Any?>(listener, mixed, listener, listener)
                    ) as Int
                    listener.left = listener.right
                    listener.right = next
                }
                val left = listener.left
                val right = listener.right
                // After the rounds, buffer[16] and buffer[17] are XORed into the halves, crossing
                // them back.
                val newRight = left xor buffer[16]
                listener.right = newRight
                val newLeft = right xor buffer[17]
                listener.left = newLeft
                arr[0] = (newLeft ushr 16).toChar()
                arr[1] = newLeft.toChar()
                arr[2] = (newRight ushr 16).toChar()
                arr[3] = newRight.toChar()
                BitShift.mixKeys(buffer)
                val at = listener.index
                // Writes four chars at index*2, so an index that steps by 2 fills res
                // contiguously.
                res[at * 2] = arr[0]
                res[at * 2 + 1] = arr[1]
                res[at * 2 + 2] = arr[2]
                res[at * 2 + 3] = arr[3]
                invokeHidden(
                    -1688645334, 52, 31654.toChar(), 2113, 3,
                    arrayOf(Any::class.java, Any::class.java),
                    arrayOf<Any?>(listener, listener)
                )
            }
            // Truncates to length. For example, one pair yields 4 chars and length 3 keeps the
            // first 3.
            result[0] = String(res, 0, length)
        }

        // Builds a method name from a running byte value and the deltas in nameBytes.
        private fun decodeName(count: Int, start: Int, seed: Int, result: Array<Any?>) {
            var value = seed + 117
            // Each unit of count adds three bytes. count 0 gives a one-byte name, seed + 117, and
            // returns before any delta is read.
            val size = count * 3 + 1
            val source = nameBytes
            // pos is incremented before each read, so the first delta comes from index 4 -
            // start*3.
            var pos = 3 - start * 3
            val out = ByteArray(size)
            val last = size - 1
            var index = 0
            while (true) {
                out[index] = value.toByte()
                val next = index + 1
                pos++
                if (index == last) {
                    // Masking with 0xff turns each byte into a char in 0..255 instead of a
                    // negative value.
                    result[0] = String(CharArray(size) { (out[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = source[pos]
                index = next
                value += -delta
            }
        }

        private fun rankOf(key: SortKey): Int = key.major
        private fun minorOf(key: SortKey): Int = key.minor

        /**
         * Orders by score first, then major, then minor. For example, (2023,1,9) sorts before
         * (2023,2,0).
         */
        private fun compareKeys(args: Array<Any?>): Any {
            val a = args[0] as SortKey
            val b = args[1] as SortKey
            return when {
                a.score < b.score -> -1
                a.score > b.score -> 1
                a.major < b.major -> -1
                a.major > b.major -> 1
                a.minor < b.minor -> -1
                a.minor > b.minor -> 1
                else -> 0
            }
        }
    }
}
