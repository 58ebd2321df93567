/*
 * Builds a ContainerConfig each time the object is invoked, from three strings made by
 * decodeString, a set from SetProvider.dispatch, a DependencySpec and ContainerType.PRIMARY.
 * decodeString works on pairs of characters through sixteen rounds, and each half-round calls a
 * method that is found by reflection through DynamicLoader and cached in DynamicLoader.methodCache
 * under a fixed integer key. After each pair, a second cached method receives the CharCursor, and
 * nothing else here moves cursor.position forward. The init block has to run initTable and
 * initKeys first, because decoding reads nameTable and the four key fields.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

object ContainerFactory44 :
    () -> Any {

    /**
     * Set by initTable and read by decodeName, which subtracts successive entries to build a
     * method name.
     */
    private var nameTable: ByteArray? = null
    private var nameTableMarker: Int = 0
    /**
     * Set by initKeys. firstShiftKey and firstMixKey feed the first half-round, and secondShiftKey
     * and secondMixKey feed the second.
     */
    private var secondMixKey: Char = '\u0000'
    private var firstMixKey: Char = '\u0000'
    private var firstShiftKey: Char = '\u0000'
    private var secondShiftKey: Char = '\u0000'
    /**
     * These counters are reassigned as (other counter + constant) % 128, so for non-negative
     * inputs they stay in 0..127, and the parity of each step chooses a branch.
     */
    private var decodeCounter: Int = 0
    private var decodeParity: Int = 0
    private var flowCounter: Int = 0
    private var flowState: Int = 0

    init {
        initTable()
        decodeCounter = 0
        decodeParity = 1
        flowCounter = 0
        flowState = 1
        initKeys()
        val step = flowCounter + 53
        flowState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Returns the config from createContainer on the branch where flowCounter + 87 is odd.
     */
    override fun invoke(): Any {
        val step = flowCounter + 87
        flowState = step % 128
        if (step % 2 != 0) {
            val container = createContainer()
            val next = flowCounter + 65
            flowState = next % 128
            if (next % 2 == 0) {
                val quotient = 70 / 0
                return container
            }
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Each call decodes fresh strings and fetches a new set, so it builds a new ContainerConfig.
     */
    fun createContainer(): ContainerConfig {
        val firstHolder = arrayOfNulls<Any>(1)
        // Gravity.getAbsoluteGravity(0, 0) gives 0, so the decoded string is cut to 4 characters.
        decodeString("", 4 - Gravity.getAbsoluteGravity(0, 0), firstHolder)
        // intern makes equal decoded strings share one pooled instance.
        val first = (firstHolder[0] as String).intern()
        val secondHolder = arrayOfNulls<Any>(1)
        decodeString("", 33 - View.MeasureSpec.getSize(0), secondHolder)
        val second = (secondHolder[0] as String).intern()
        // The result is cast to Set<*>, so a non-set return fails here with ClassCastException.
        val set = SetProvider.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val dependency = DependencySpec(DependencyKind.DEFAULT, 1)
        val type = ContainerType.PRIMARY
        val thirdHolder = arrayOfNulls<Any>(1)
        decodeString("", 120 - View.resolveSizeAndState(0, 0, 0), thirdHolder)
        val third = (thirdHolder[0] as String).intern()
        val container = ContainerConfig(first, second, set, dependency, type, third)
        val step = flowCounter + 103
        flowState = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    private fun initTable() {
        nameTable = byteArrayOf()
        nameTableMarker = 48
    }

    private fun initKeys() {
        firstMixKey = '\u6332'
        firstShiftKey = '\uafff'
        secondShiftKey = '\u0ce2'
        secondMixKey = '\uccb7'
    }

    /**
     * Decodes an obfuscated string in 16 rounds per character pair; the mixing step of each
     * half-round and the cursor advance are resolved reflectively and cached.
     */
    private fun decodeString(s: String?, length: Int, os: Array<Any?>) {
        val entry = decodeParity + 17
        var state = entry % 128
        decodeCounter = state
        val chars: CharArray?
        if (s == null) {
            chars = null
        } else {
            state += 115
            decodeParity = state % 128
            chars = s.toCharArray()
        }
        // A null input throws at this line, because the null branch leaves chars null.
        val source = chars!!
        val cursor = CharCursor()
        val result = CharArray(source.size)
        cursor.position = 0
        // Holds the pair being mixed: buffer[0] is the low half and buffer[1] the high half.
        val buffer = CharArray(2)

        while (true) {
            var pos = cursor.position
            if (pos >= source.size) {
                break
            }
            val pairStep = decodeParity + 13
            decodeCounter = pairStep % 128
            buffer[0] = source[pos]
            // This reads pos + 1, so the source must have an even length or the array index goes
            // out of range.
            pos++
            buffer[1] = source[pos]

            // sum drops by 40503 each round. After 16 rounds it is 58224 - 16 * 40503 = -589824,
            // with no overflow of Int.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val roundStep = decodeCounter + 119
                decodeParity = roundStep % 128
                val high = buffer[1]
                val low = buffer[0]
                // The shift key is XORed with a 64-bit constant and cut to 16 bits by
                // toInt().toChar() before it is added to low shifted left by 4.
                val lowMix = (low.code + sum) xor
                    ((low.code shl 4) + (firstShiftKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val lowShift = low.code ushr 5
                val cache = DynamicLoader.methodCache
                // The cached Method is used when present. Otherwise it is loaded once and stored
                // under the same key, and the second half-round uses that key too.
                val mixedHigh: Char = try {
                    var method = cache[278554171]
                    if (method == null) {
                        val cls = DynamicLoader.loadClass(
                            43 - (ViewConfiguration.getScrollBarSize() shr 8),
                            (Color.argb(0, 0, 0, 0) + 52893).toChar(),
                            338 - TextUtils.lastIndexOf("", '0', 0, 0)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, high.code, lowMix, lowShift, firstMixKey.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps failures in InvocationTargetException, so the cause is
                    // rethrown to surface the underlying exception.
                    throw e.cause ?: e
                }
                buffer[1] = mixedHigh

                // The second half-round mixes the low half using the mixedHigh just computed, so
                // the two halves must stay in this order.
                val lowValue = buffer[0]
                val highMix = (mixedHigh.code + sum) xor
                    ((mixedHigh.code shl 4) + (secondShiftKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val highShift = mixedHigh.code ushr 5
                val mixedLow: Char = try {
                    var method = cache[278554171]
                    if (method == null) {
                        val cls = DynamicLoader.loadClass(
                            43 - Color.red(0),
                            (52892 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            339 - TextUtils.indexOf("", "")
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, lowValue.code, highMix, highShift, secondMixKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                buffer[0] = mixedLow
                sum -= 40503
                round++
            }

            // The pair goes back at the same position it was read from, before the cursor call
            // moves it.
            val writePos = cursor.position
            result[writePos] = buffer[0]
            result[writePos + 1] = buffer[1]
            try {
                val cache = DynamicLoader.methodCache
                var method = cache[575768547]
                if (method == null) {
                    // Only the sign of the elapsed time reaches the char argument, through the -1,
                    // 0 or 1 comparison.
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val cls = DynamicLoader.loadClass(
                        39 - View.MeasureSpec.getMode(0),
                        (1 - if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1).toChar(),
                        1740 - View.MeasureSpec.getMode(0)
                    ) as Class<*>
                    // start is -1, so count becomes 0, and decodeName then builds a name of one
                    // byte.
                    val start: Byte = -1
                    val count = (start + 1).toByte()
                    val nameHolder = arrayOfNulls<Any>(1)
                    decodeName(start, count.toShort(), count, nameHolder)
                    // The looked-up method takes two Object parameters and is invoked statically
                    // with the cursor for both.
                    method = cls.getMethod(nameHolder[0] as String, Any::class.java, Any::class.java)
                    cache[575768547] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length characters are kept. A length larger than the source size throws.
        os[0] = String(result, 0, length)
    }

    /**
     * Output length is count * 3 + 1. The first byte is offset * 3 + 110, and each later byte is
     * the previous value minus the table entry at the next index, starting from start + 5.
     */
    private fun decodeName(start: Byte, offset: Short, count: Byte, os: Array<Any?>) {
        val table = nameTable
        var index = start + 4
        val length = count * 3 + 1
        var value = offset * 3 + 110
        val bytes = ByteArray(length)
        val last = length - 1
        var pos = 0
        if (table == null) {
            value = -index + value
        }
        while (true) {
            index++
            bytes[pos] = value.toByte()
            if (pos == last) {
                // This String constructor uses 0 as the high byte of every char, so each byte
                // becomes one char.
                os[0] = java.lang.String(bytes, 0).toString()
                return
            }
            pos++
            value = -table!![index] + value
        }
    }
}
