/*
 * Holds a UUID and a label, and computes the parent BaseCipher's keyY at construction through the
 * companion's decodeString. decodeString takes the buffer two characters at a time and runs each
 * pair through 16 rounds. In each round a reflected four-int method rewrites one half from the
 * other half, a round value and the keyA to keyD characters. The finished pair is stored at the
 * IndexHolder's current index, and a reflected call then advances that index. The getters
 * cross-update guardA and guardB, and the parity of those counters decides whether each getter
 * returns or throws.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID

class UuidLabelHolder(
    private val uuidField: UUID,
    private val labelField: String
) : BaseCipher(keyY = decodeString("", 32 - MotionEvent.axisFromString("")).intern()) {
    /**
     * guardA starts odd and guardB starts even. Each getter sets one counter from the other plus
     * an odd number, mod 128, and 128 is even, so guardA stays odd and guardB stays even. That
     * makes guardA + 29 even every time (for example 1 + 29 = 30), so this getter returns.
     */
    fun getUuid(): UUID {
        var i = guardA
        i += 29

        guardB = (i % 128)
        if (i % 2 != 0) {
            throw ArithmeticException("divide by zero")
        }
        return uuidField
    }

    fun getLabel(): String {
        var i = guardB
        i += 77
        guardA = (i % 128)
        // guardB is even, so guardB + 77 is odd and the getter goes on; for example, 0 gives 77.
        if (i % 2 == 0) {
            throw NullPointerException()
        }
        val localLabel = labelField
        i = guardB
        i += 3
        guardA = (i % 128)
        // guardB + 3 is also odd, so the label is returned, and guardA ends at that value mod 128,
        // for example 3.
        if (i % 2 != 0) {
            return localLabel
        }
        throw NullPointerException()
    }

    companion object {
        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed = 152
        private var stateA = 0
        private var stateB = 1
        /**
         * These starting values set the parity that both getters depend on.
         */
        private var guardB = 0
        private var guardA = 1
        /**
         * keyA to keyD are the per-round key characters. keyB and keyC are first XORed with a
         * 64-bit constant and cut down to 16 bits.
         */
        private var keyA = '\u14a3'
        private var keyB = '\uf905'
        private var keyC = '\uc9d3'
        private var keyD = '\u8082'

        // Decodes the buffer pair by pair with 16 Feistel rounds per pair
        private fun decodeString(buffer: String, length: Int): String {
            val dataChars = buffer.toCharArray()
            val maps = IndexHolder()
            // The output has the same length as the buffer. Each pair is written at index and
            // index + 1, so the buffer is taken to have an even length.
            val obfChars = CharArray(dataChars.size)
            maps.index = 0
            val pairs = CharArray(2)

            while (true) {
                var position = maps.index
                if (position >= dataChars.size) {
                    break
                }
                // stateA stays even. stateB becomes stateA + 17, which is odd, and each round sets
                // stateA to stateB + 11, which is even. So step is always odd and both characters
                // are read; for the first pair, step is 17 and stateA becomes 28.
                val step = stateA + 17
                stateB = step % 128
                // round drops by 40503 after each round in Int arithmetic: the first round uses
                // 58224, the second 17721 and the sixteenth -549321.
                var round = 58224
                if (step % 2 != 0) {
                    pairs[0] = dataChars[position]
                    position++
                    pairs[1] = dataChars[position]
                } else {
                    pairs[1] = dataChars[position]
                    pairs[1] = dataChars[position shr 0]
                }

                var count = 0
                while (count < 16) {
                    val a = pairs[1]
                    val b = pairs[0]
                    // The value comes from XORing b + round with (b shl 4) plus the converted
                    // keyB. Together with b ushr 5, the other half a and keyA, it is passed to the
                    // helper, which returns the new second half.
                    val i = (b.code + round) xor
                        ((b.code shl 4) + (keyB.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val j = b.code ushr 5
                    val x = keyA
                    val firstResult = try {
                        val args = arrayOf<Any?>(a.code, i, j, x.code)
                        val cache = DynamicClasses.methodCache
                        var method: Any? = cache.get(278554171)
                        if (method == null) {
                            val owner = DynamicClasses.loadClass(
                                KeyEvent.normalizeMetaState(0) + 43,
                                (Color.argb(0, 0, 0, 0) + 52893).toChar(),
                                Color.blue(0) + 339
                            ) as Class<*>
                            val intType = Int::class.java
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache.put(278554171, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pairs[1] = firstResult

                    // The second step uses the updated pairs[1] to rewrite pairs[0] with keyC and
                    // keyD. Both calls share cache key 278554171, so the method is looked up only
                    // once.
                    val c = pairs[0]
                    val k = (firstResult.code + round) xor
                        ((firstResult.code shl 4) + (keyC.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val l = firstResult.code ushr 5
                    val y = keyD
                    val secondResult = try {
                        val args = arrayOf<Any?>(c.code, k, l, y.code)
                        val cache = DynamicClasses.methodCache
                        var method: Any? = cache.get(278554171)
                        if (method == null) {
                            val owner = DynamicClasses.loadClass(
                                43 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
                                (TextUtils.indexOf("", '0') + 52894).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 339
                            ) as Class<*>
                            val intType = Int::class.java
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache.put(278554171, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pairs[0] = secondResult

                    round -= 40503
                    count++
                    val tick = stateB + 11
                    stateA = tick % 128
                }

                val target = maps.index
                obfChars[target] = pairs[0]
                obfChars[target + 1] = pairs[1]

                // Advances the holder's index to the next pair
                try {
                    val args = arrayOf<Any?>(maps, maps)
                    val cache = DynamicClasses.methodCache
                    var method: Any? = cache.get(575768547)
                    if (method == null) {
                        val classSeed = TextUtils.indexOf("", '0', 0) + 40
                        val classKey = ExpandableListView.getPackedPositionGroup(0L).toChar()
                        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                        val owner = DynamicClasses.loadClass(
                            classSeed,
                            classKey,
                            (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1) + 1739
                        ) as Class<*>
                        method = owner.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        cache.put(575768547, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The result is cut to length; for example, 6 decoded characters with length 5 keep
            // the first five.
            return String(obfChars, 0, length)
        }

        // Builds a method name from the key bytes, one char per byte
        private fun decodeMethodName(valueSeed: Int, offsetSeed: Int, lengthSeed: Int): String {
            // The parameter order differs from the other file's version: valueSeed comes first.
            // When lengthSeed is 0, size is 1, so one char with code 110 - valueSeed * 2 is
            // returned and keyBytes is never read.
            var position = 3 - offsetSeed * 2
            val size = lengthSeed * 3 + 1
            var value = 110 - valueSeed * 2
            val source = keyBytes
            val result = ByteArray(size)
            var index = -1
            val last = size - 1
            if (source == null) {
                value = position + last
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                if (index == last) {
                    return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
                }
                position++
                value += source!![position]
            }
        }
    }
}
