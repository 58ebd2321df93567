/*
 * StringCrypt passes a key to KeyBytesHolder and requires it to be exactly 32 bytes; only when
 * that check fails does it build an error message by decoding a string. Decoding works on pairs of
 * chars, putting each pair through 16 mixing rounds. Each round calls a static method that is
 * found by reflection and cached in ReflectionCache.methods by an integer id. The companion's
 * counters and round constants are shared by all instances, and every decode updates the counters.
 */
package com.nordarex.tsdk.crypto

import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

internal class StringCrypt(key: ByteArray) : KeyBytesHolder(key) {

    companion object {
        // Counters stepped on every decode; an odd start state ends in a division by zero.
        private var opIndex = 0
        private var opNext = 1

        /**
         * Byte table read by expandKey; each byte it reads adds to a running sum.
         */
        private var keyBytes: ByteArray? = byteArrayOf();
        /**
         * Round constants: decodeA and decodeD go straight to the reflected round method, while
         * decodeB and decodeC are mixed into the shifted term first.
         */
        private var decodeD: Char = '\uFF03'

        private var decodeA: Char = '\u731D'
        private var decodeB: Char = '\u15A0'
        private var decodeC: Char = '\uD005'

        private val ROUND_MASK = 0x8c7f1b8cf2d29489uL.toLong()

        /**
         * Decodes [symmetric_enc_key] pair by pair, running 16 rounds per pair through
         * reflectively loaded round functions, and stores the first [el] chars in out[0].
         */
        private fun decrypt(
            symmetric_enc_key: String,
            el: Int,
            out: Array<Any?>
        ) {
            // With the initial opNext of 1, start is 80, which is even, so the first call gets
            // past the check.
            val start = opNext + 79
            opIndex = start % 128
            val pbyPinAscii = symmetric_enc_key.toCharArray()
            if (start % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            val keyAscii = CharArray(pbyPinAscii.size)
            val cursor = DecodeState()
            cursor.index = 0

            // Slot 0 holds the left half and slot 1 the right half of the current pair; every
            // round overwrites both.
            val expandedKey = CharArray(2)
            opIndex = (opNext + 11) % 128

            while (cursor.index < pbyPinAscii.size) {
                val pos = cursor.index
                expandedKey[0] = pbyPinAscii[pos]
                expandedKey[1] = pbyPinAscii[pos + 1]

                // Each pair restarts at 58224 and loses 40503 per round, so a pair's result does
                // not depend on the pairs before it.
                var sharedSecret = 58224

                for (round in 0 until 16) {
                    opNext = (opIndex + 105) % 128
                    val right = expandedKey[1]
                    val left = expandedKey[0]
                    // toInt keeps the low 32 bits of the XOR and 0xFFFF keeps the low 16, so only
                    // 16 bits of decodeB xor ROUND_MASK take part.
                    val mixedLeft = (left.code + sharedSecret) xor
                            ((left.code shl 4) + ((decodeB.code.toLong() xor ROUND_MASK).toInt() and 0xFFFF))
                    val newRight: Char
                    try {
                        // The class is loaded and the method looked up only on a cache miss; both
                        // halves use id 278554171, so the second lookup normally finds the first
                        // one's result.
                        var method = ReflectionCache.methods[278554171]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                91 - AndroidCharacter.getMirror('0').code,
                                (52892 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                                339 - View.MeasureSpec.getSize(0)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            ReflectionCache.methods[278554171] = method
                        }
                        newRight = (method as Method).invoke(
                            null, right.code, mixedLeft, left.code ushr 5, decodeA.code
                        ) as Char
                    } catch (e: Throwable) {
                        // Rethrows the wrapped cause when reflection reports one, so callers see
                        // the round method's own exception.
                        throw e.cause ?: e
                    }
                    expandedKey[1] = newRight

                    // This uses newRight, which this round has just produced, so the right half
                    // must be updated before the left.
                    val mixedRight = (newRight.code + sharedSecret) xor
                            ((newRight.code shl 4) + ((decodeC.code.toLong() xor ROUND_MASK).toInt() and 0xFFFF))
                    val newLeft: Char
                    try {
                        var method = ReflectionCache.methods[278554171]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0') + 44,
                                (52893 - TextUtils.getOffsetBefore("", 0)).toChar(),
                                339 - TextUtils.getCapsMode("", 0, 0)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            ReflectionCache.methods[278554171] = method
                        }
                        newLeft = (method as Method).invoke(
                            null, left.code, mixedRight, newRight.code ushr 5, decodeD.code
                        ) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    expandedKey[0] = newLeft

                    sharedSecret -= 40503
                }

                // The pair is written back at the same positions it was read from, so the output
                // lines up with the input.
                val writeAt = cursor.index
                keyAscii[writeAt] = expandedKey[0]
                keyAscii[writeAt + 1] = expandedKey[1]
                // Hands the cursor to the reflected step that moves it on to the next pair.
                try {
                    var method = ReflectionCache.methods[575768547]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            java.lang.Long.signum(android.os.Process.getElapsedCpuTime()) + 38,
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 1741
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        // With offset, size and seed all 0, size is 1 and v1 is 110, so the name
                        // has one char with code 110 and no table bytes are read.
                        expandKey(0, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[575768547] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                opIndex = (opNext + 13) % 128
            }

            // Keeps only the first el decoded chars.
            val decoded = String(keyAscii, 0, el)
            opNext = (opIndex + 95) % 128
            out[0] = decoded
        }

        /** Builds a name from [keyBytes]; each byte maps to one char with a zero high byte. */
        private fun expandKey(
            keyOffset: Short, outSize: Int,
            seed: Int, out: Array<Any?>
        ) {
            // Reading starts at keyOffset*3+4 in the table, and the output is outSize*3+1 bytes
            // long.
            var index = keyOffset * 3 + 4
            var v1 = (seed * 2) + 110
            val table = keyBytes
            val size = (outSize * 3) + 1
            val sharedKey = ByteArray(size)

            if (table == null) {
                v1 = size + index
                index++
            }
            var v0 = 0
            // Each pass stores the running sum v1 as a byte, then adds the next table byte; the
            // loop stops after size bytes, so outSize 0 gives one byte.
            while (true) {
                val next = v0 + 1
                sharedKey[v0] = v1.toByte()
                if (next == size) {
                    // Masking with 0xFF maps each byte to a char from 0 to 255 instead of
                    // sign-extending it.
                    out[0] = String(CharArray(size) { (sharedKey[it].toInt() and 0xFF).toChar() })
                    return
                }
                v1 += table!![index]
                index++
                v0 = next
            }
        }
    }

    init {
        // The message block runs only when the key length is not 32.
        require(key.size == 32) {
            val message = arrayOfNulls<Any>(1)
            // The length is signum(CPU time)+18: 19 when the elapsed CPU time is positive, 18 when
            // it is zero.
            decrypt("", java.lang.Long.signum(android.os.Process.getElapsedCpuTime()) + 18, message)
            (message[0] as String).intern()
        }
    }
}
