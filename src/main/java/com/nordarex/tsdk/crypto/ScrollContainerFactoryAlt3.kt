/*
 * Supplies a ScrollContainer through invoke and create: create decodes three string constants,
 * fetches a set from SetRegistry.dispatch, and wraps them with a TransactionFailed and
 * ContainerMode.alternate. decodeString takes the input two chars at a time. For each pair it runs
 * 16 rounds, and in each round each half is recomputed by a reflectively resolved helper from the
 * other half, a running sum and the tableA–tableD chars. It then writes the pair out and calls a
 * second helper to advance BlockState. decodeChunk builds that second helper's method name. Every
 * method updates the counter fields modulo 128, and the object shares them across calls.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ScrollContainerFactoryAlt3 : () -> ScrollContainer {
    private var decodeTable: ByteArray? = byteArrayOf()
    private var decodeSeed: Int = 82
    private var stateCounter: Int = 0
    private var stateIndex: Int = 1
    private var opIndex: Int = 0
    private var opNext: Int = 1
    private var tableA: Char = '\u398e'
    private var tableB: Char = '\u3a71'
    private var tableC: Char = '\u3d3f'
    private var tableD: Char = '\ubf02'

    init {
        val i = opIndex + 23
        opNext = i % 128
        if (i % 2 == 0) {
            val i1 = 52 / 0
        }
    }

    // Decodes an encoded string constant two chars at a time over 16 rounds per pair.
    private fun decodeString(encoded: String?, length: Int): String {
        // A null input fails at the chars!! below with a NullPointerException.
        val chars: CharArray? = encoded?.toCharArray()
        val state = BlockState()
        // The output is as long as the input; the final String keeps only the first length chars,
        // so length must not exceed chars.size.
        val decoded = CharArray(chars!!.size)
        state.position = 0
        val block = CharArray(2)
        while (true) {
            var position = state.position
            if (position >= chars.size) {
                break
            }
            // The parity of this counter decides how the pair is loaded.
            val i1 = stateIndex + 17
            stateCounter = i1 % 128
            var round: Int
            if (i1 % 2 != 0) {
                block[0] = chars[position]
                block[1] = chars[position % 1]
                round = 1
            } else {
                // This branch reads position and position + 1, so an odd-length input would index
                // past the end.
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                round = 0
            }
            // The sum falls by 40503 each round: 58224, then 17721, then -22782, and so on.
            var sum = 58224
            while (round < 16) {
                val i4 = stateCounter + 7
                stateIndex = i4 % 128
                val c = block[1]
                val c1 = block[0]
                // Mixes block[0] with the sum and a value taken from tableB; i7 is block[0]
                // shifted right by 5.
                val i6 = (c1.code + sum) xor
                    ((c1.code shl 4) + (tableB.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                val i7 = c1.code ushr 5
                val charValue = try {
                    val args = arrayOf<Any?>(c.code, i6, i7, tableA.code)
                    val cache = ClassResolver.methodCache
                    var method = cache.get(278554171)
                    if (method == null) {
                        val resolved = ClassResolver.resolveClass(
                            43 - (Process.myTid() shr 22),
                            (52893 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            TextUtils.getTrimmedLength("") + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = resolved.getMethod("", intType, intType, intType, intType)
                        cache.put(278554171, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // block[1] is replaced first, and block[0]'s update then uses the new block[1];
                // swapping the order changes every output.
                block[1] = charValue
                val c2 = block[0]
                val i8 = (charValue.code + sum) xor
                    ((charValue.code shl 4) + (tableC.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                val i9 = charValue.code ushr 5
                val charValue1 = try {
                    val args = arrayOf<Any?>(c2.code, i8, i9, tableD.code)
                    val cache = ClassResolver.methodCache
                    // This is the same cache key as the first helper, so this class lookup runs
                    // only if the cache is still empty here.
                    var method = cache.get(278554171)
                    if (method == null) {
                        val resolved = ClassResolver.resolveClass(
                            Color.blue(0) + 43,
                            (Color.green(0) + 52893).toChar(),
                            339 - Drawable.resolveOpacity(0, 0)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = resolved.getMethod("", intType, intType, intType, intType)
                        cache.put(278554171, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = charValue1
                // Rounds are counted from round's initial value, so the odd branch runs 15 rounds.
                sum -= 40503
                round++
            }
            // The pair is written at state.position as the helper found it, before the helper
            // moves it on.
            val current = state.position
            decoded[current] = block[0]
            decoded[current + 1] = block[1]
            try {
                // The outer loop only ends when this helper advances state.position past
                // chars.size; nothing else here increments it.
                val args = arrayOf<Any?>(state, state)
                val cache = ClassResolver.methodCache
                var method = cache.get(575768547)
                if (method == null) {
                    val resolved = ClassResolver.resolveClass(
                        View.combineMeasuredStates(0, 0) + 39,
                        (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                        1740 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    val b: Byte = 0
                    val name = arrayOfNulls<Any>(1)
                    decodeChunk(b.toShort(), b.toInt(), b, name)
                    method = resolved.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    cache.put(575768547, method)
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        return String(decoded, 0, length)
    }

    // Builds the name of a helper method from the decode table.
    private fun decodeChunk(seed: Short, offset: Int, length: Byte, out: Array<Any?>) {
        // The called arguments are all zero, which gives a start value of 110, size 1 and i 4; the
        // loop then returns one byte without reading the table.
        var state = 110 - seed * 2
        val bs = decodeTable
        val size = length * 3 + 1
        var i = offset * 4 + 4
        val decoded = ByteArray(size)
        var index = -1
        val last = size - 1
        // A null table shifts the start value by i and moves i one step forward.
        if (bs == null) {
            state += i
            i++
            index = -1
        }
        while (true) {
            index++
            decoded[index] = state.toByte()
            if (index == last) {
                out[0] = String(decoded, Charsets.ISO_8859_1)
                return
            }
            // Each later byte adds the next table byte to the running value.
            state += bs!![i]
            i++
        }
    }

    override fun invoke(): ScrollContainer {
        val i = opNext + 23
        // opIndex is derived from opNext here; create later derives opNext from opIndex, so both
        // counters move on every call.
        opIndex = i % 128
        if (i % 2 == 0) {
            return create()
        }
        create()
        throw NullPointerException()
    }

    fun create(): ScrollContainer {
        // combineMeasuredStates(0, 0) ORs its arguments and gives 0, so this length is 4.
        val i1 = View.combineMeasuredStates(0, 0) + 4
        val s = decodeString("", i1).intern()
        val i2 = 66 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
        val s1 = decodeString("", i2).intern()
        val set = SetRegistry.dispatch(
            arrayOfNulls<Any>(0),
            726754374,
            -726754361,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        // Uses TransactionFailed with CharCipher.keys, 1 and 1 where the other factory uses
        // Dependencies.
        val failed = TransactionFailed(CharCipher.keys, 1, 1)
        val mode = ContainerMode.alternate
        val i3 = TextUtils.getOffsetBefore("", 0) + 66
        val s2 = decodeString("", i3).intern()
        // s2, the third decoded string, fills the last constructor slot.
        val container = ScrollContainer(s, s1, set, failed, mode, s2)
        val i4 = opIndex + 35
        opNext = i4 % 128
        if (i4 % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }
}
