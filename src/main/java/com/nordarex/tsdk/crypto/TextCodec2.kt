/*
 * Splits a buffer filled by the base decoder into a key, a two-byte data field, a prefix and a
 * suffix, then joins them back into bytes on encode. decode runs the base decode first, turns the
 * buffer into hex and slices the second token by fixed offsets. encode joins the key, the
 * separator 'D', the data hex, the prefix and the suffix, stores the result with setBuffer and
 * then calls the base encode. It reads the lateinit fields, so decode must run before it.
 * Companion helpers look up methods by reflection and cache them under integer keys.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method
import kotlin.text.Charsets
import com.nordarex.tsdk.crypto.ReflectionCache as CipherRuntime

class TextCodec2 : BaseDecoder(CodecRegistry.getDefault().getId()) {
    lateinit var dataBytes: ByteArray
        private set
    lateinit var keyBytes: ByteArray
        private set
    private lateinit var prefix: String

    private lateinit var suffix: String

    fun setSuffix(str: String) {
        this.suffix = str
    }

    /**
     * Example: a second token "0a1bXYZrest" gives dataBytes from "0a1b", prefix "XYZ" and suffix
     * "rest". A second token shorter than seven chars makes substring throw.
     */
    override fun decode(data: ByteArray?, offset: Int): Int {
        val result = super.decode(data, offset)
        val tokens = ContextMenuCodec.toHex(buffer).split(*charArrayOf())
        keyBytes = tokens[0].toByteArray(Charsets.UTF_8)
        dataBytes = ContextMenuCodec.hexToBytes(tokens[1].substring(0, 4))
        prefix = tokens[1].substring(4, 7)
        setSuffix(tokens[1].substring(7))
        return result
    }

    override fun encode(): ByteArray {
        val builder = StringBuilder()
        builder.append(String(keyBytes, Charsets.UTF_8))
        builder.append('D')
        // Two data bytes become four hex chars, the same width decode reads back.
        builder.append(ContextMenuCodec.toHex(dataBytes))
        builder.append(prefix)
        builder.append(suffix)
        setBuffer(decodePadded(builder.toString()))
        return super.encode()
    }

    companion object {
        /**
         * These mutable chars are mixed into every round of decodeString.
         */
        private var charKeyA: Char = '\uf8fe'
        private var charKeyB: Char = '\uaaf7'
        private var xorKeyB: Char = '\u1514'
        private var xorKeyA: Char = '\u61c4'
        private var nameTable: ByteArray? = byteArrayOf()

        // Pads the text to an even length before decoding it into bytes.
        private fun decodePadded(value: String): ByteArray {
            var text = value
            // An odd-length text gets one extra char so that it splits into whole pairs.
            if (text.length % 2 == 1) {
                text += decodeString("", 1).intern()
            }
            return ContextMenuCodec.hexToBytes(text)
        }

        // Decodes an encrypted string literal, two chars per step over 16 rounds.
        private fun decodeString(encrypted: String, length: Int): String {
            val chars = encrypted.toCharArray()
            val state = CipherState()
            val out = CharArray(chars.size)
            state.index = 0
            val pair = CharArray(2)
            // Each pass handles two chars. Only the cached call on state below can move
            // state.index, because nothing else in the loop changes it.
            while (state.index < chars.size) {
                val start = state.index
                pair[0] = chars[start]
                pair[1] = chars[start + 1]
                // sum starts at 58224 and drops by 40503 each round, so it is 17721 after the
                // first round.
                var sum = 58224
                for (round in 0 until 16) {
                    val high = pair[1]
                    val low = pair[0]
                    val mixed = (low.code + sum) xor
                        ((low.code shl 4) + ((charKeyA.code.toLong() xor -0x7380e4730d2d6b77L).toInt() and 0xFFFF))
                    // Both half-rounds use key 278554171, so the round method is looked up once
                    // and then read from the cache.
                    pair[1] = invokeCached(278554171, { roundMethod() },
                        high.code, mixed, low.code ushr 5, xorKeyB.code) as Char
                    val first = pair[0]
                    val next = pair[1]
                    val mixedNext = (next.code + sum) xor
                        ((next.code shl 4) + ((charKeyB.code.toLong() xor -0x7380e4730d2d6b77L).toInt() and 0xFFFF))
                    pair[0] = invokeCached(278554171, { roundMethod() },
                        first.code, mixedNext, next.code ushr 5, xorKeyA.code) as Char
                    sum -= 40503
                }
                val index = state.index
                out[index] = pair[0]
                out[index + 1] = pair[1]
                invokeCached(575768547, {
                    (CipherRuntime.loadClass(39, 0.toChar(), 1740) as Class<*>)
                        .getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                }, state, state)
            }
            // Only the first length chars are kept, and any later ones are dropped.
            return String(out, 0, length)
        }

        private fun roundMethod(): Method {
            return (CipherRuntime.loadClass(43, 52893.toChar(), 339) as Class<*>)
                .getMethod("", Int::class.java, Int::class.java, Int::class.java, Int::class.java)
        }

        // Looks up a cached reflective method and invokes it, rethrowing the underlying cause.
        private fun invokeCached(key: Int, lookup: () -> Method, vararg args: Any?): Any? {
            try {
                // The cache lives in CipherRuntime and is shared by every caller. lookup runs only
                // on a miss, and the method is invoked with a null receiver, so it has to be
                // static.
                var method = CipherRuntime.methodCache[key] as Method?
                if (method == null) {
                    method = lookup()
                    CipherRuntime.methodCache[key] = method
                }
                return method.invoke(null, *args)
            } catch (e: Throwable) {
                // This unwraps the exception raised by reflection so callers see the original
                // cause.
                throw e.cause ?: e
            }
        }

        /**
         * Builds size*2+1 chars. The first is 110-base, and each later one adds a delta read from
         * nameTable starting at start*3+4. For size 0 one char is written and the table is never
         * read.
         */
        private fun decodeName(base: Byte, start: Int, size: Int): String {
            val table = nameTable
            var value = 110 - base
            val length = size * 2 + 1
            var position = start * 3 + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var index = 0
            if (table == null) {
                val previous = position
                position++
                value = previous + last
            }
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xFF keeps negative bytes from sign-extending into large char
                    // codes.
                    return String(CharArray(length) { (bytes[it].toInt() and 0xFF).toChar() })
                }
                val delta = table!![position]
                index++
                position++
                value += delta
            }
        }
    }
}
