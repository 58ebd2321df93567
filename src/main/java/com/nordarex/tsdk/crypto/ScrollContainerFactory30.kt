/*
 * Builds ScrollContainer values through a singleton that is itself a no-argument function: invoke
 * delegates to create, which gathers six constructor arguments, three of them strings produced by
 * decrypt. decrypt takes a slice of the shared char table, maps each char through static methods
 * found by reflection and cached in Reflection.methods, then may rotate, reverse and shift the
 * result. buildString produces the method names for those lookups from keyBytes. The init block
 * must run init0 and setCharTable first, because decrypt and buildString read the fields they set.
 * The four counters are shared mutable state, each rewritten modulo 128 on most calls.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ScrollContainerFactory30 : () -> ScrollContainer {

    /**
     * Byte source for buildString; each character after the first adds one of these bytes to a
     * running total.
     */
    private var keyBytes: ByteArray? = null
    private var keyExtra = 0
    /**
     * Shared source of decrypt; decrypt maps a copy and leaves this array as it is.
     */
    private var charTable: CharArray? = null
    /**
     * These counters are always reduced modulo 128, so they stay in 0..127 once assigned.
     */
    private var counterA = 0
    private var counterB = 1
    private var cursor = 0
    private var stride = 1

    private fun setCharTable() { charTable = CharArray(0) }

    init {
        init0()
        setCharTable()
        // With stride still at its initial 1, this gives cursor = (1 + 103) % 128 = 104.
        cursor = (stride + 103) % 128
        cursor % 2
    }

    override fun invoke(): ScrollContainer {
        stride = (cursor + 27) % 128
        stride % 2
        val obj = create()
        cursor = (stride + 95) % 128
        if (cursor % 2 != 0) {
            36 / 0
        }
        return obj
    }

    // Decodes a string from the shared char table: optional per-char transform, rotation, reversal and shift.
    private fun decrypt(flag: Boolean, params: IntArray, sData: String?, output: Array<Any?>) {
        // raw stays null for a null sData, and then the per-character transform is skipped, so the
        // result is built from the table slice alone.
        var raw: ByteArray? = null
        if (sData != null) {
            raw = sData.toByteArray(charset(""))
            counterB = (counterA + 81) % 128
            counterB % 2
        }
        val p = Position()
        // params must hold at least four ints in this order; a shorter array throws
        // ArrayIndexOutOfBoundsException here.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]

        // Working copy of the char table; the shared table itself stays unchanged
        var table = charTable
        if (table != null) {
            counterA = (counterB + 21) % 128
            val newArr = CharArray(table.size)
            var index = if (counterA % 2 != 0) 1 else 0
            while (index < table.size) {
                val source = table[index]
                val c = try {
                    // Each lookup is cached under a fixed integer key, so the class load and name
                    // building run only on the first miss; the method is called as static with a
                    // null receiver.
                    val cache = Reflection.methods
                    var method = cache[436394827]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                        val cls = Reflection.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 51,
                            (packed.compareTo(0L) + 15255).toChar(),
                            424 - TextUtils.indexOf("", "", 0, 0)
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        buildString(b.toInt(), b1, b1.toShort(), nameOut)
                        method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, source.code) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the callee's own exception propagates, or
                    // rethrows the original when it has no cause.
                    throw e.cause ?: e
                }
                newArr[index] = c
                index++
                counterA = (counterB + 27) % 128
                counterA % 2
            }
            table = newArr
        }
        var chars = CharArray(length)
        // Copies length chars starting at offset, so offset + length must not exceed the table
        // size; for example, offset 2 and length 3 take table[2], table[3] and table[4].
        System.arraycopy(table, offset, chars, 0, length)
        if (raw != null) {
            counterB = (counterA + 61) % 128
            counterB % 2
            val decoded = CharArray(length)
            p.value = 0
            var prev: Char = 0.toChar()
            while (true) {
                val index = p.value
                if (index >= length) {
                    chars = decoded
                    break
                }
                // A raw byte of 1 selects one two-argument transform and any other byte selects
                // the other; both receive the current char and the previously decoded one, so
                // every output depends on the char before it, and the first depends on the zero
                // char.
                if (raw[index] == 1.toByte()) {
                    decoded[index] = try {
                        val cache = Reflection.methods
                        var method = cache[927710185]
                        if (method == null) {
                            val cls = Reflection.loadClass(
                                (android.os.Process.myPid() shr 22) + 34,
                                View.MeasureSpec.getMode(0).toChar(),
                                1193 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (-b).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(b.toInt(), b1, (b1 - 1).toShort(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, chars[index].code, prev.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    decoded[index] = try {
                        val cache = Reflection.methods
                        var method = cache[2014389375]
                        if (method == null) {
                            val cls = Reflection.loadClass(
                                TextUtils.indexOf("", "") + 69,
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 32226).toChar(),
                                934 - (ViewConfiguration.getPressedStateDuration() shr 16)
                            ) as Class<*>
                            val b: Byte = -1
                            val nameOut = arrayOfNulls<Any>(1)
                            buildString(b.toInt(), (b.toInt() and 0x13).toByte(), 0.toShort(), nameOut)
                            method = cls.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, chars[index].code, prev.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Within this loop only the reflective call below can change p.value, and the loop
                // ends only once p.value reaches length.
                prev = decoded[p.value]
                try {
                    val cache = Reflection.methods
                    var method = cache[625315228]
                    if (method == null) {
                        method = (Reflection.loadClass(
                            TextUtils.getOffsetAfter("", 0) + 51,
                            View.MeasureSpec.makeMeasureSpec(0, 0).toChar(),
                            (KeyEvent.getMaxKeyCode() shr 16) + 41
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, p, p)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        // rotate left by the given amount
        if (rotation > 0) {
            val temp = CharArray(length)
            System.arraycopy(chars, 0, temp, 0, length)
            val split = length - rotation
            System.arraycopy(temp, 0, chars, split, rotation)
            System.arraycopy(temp, rotation, chars, 0, split)
        }
        // Reversal writes chars from the end into temp, so "abc" becomes "cba", and temp then
        // replaces chars.
        if (flag) {
            counterB = (counterA + 31) % 128
            val temp = CharArray(length)
            p.value = if (counterB % 2 == 0) 1 else 0
            while (true) {
                val index = p.value
                if (index >= length) {
                    chars = temp
                    break
                }
                temp[index] = chars[length - index - 1]
                p.value = index + 1
            }
        }
        if (shift > 0) {
            counterA = (counterB + 67) % 128
            p.value = if (counterA % 2 != 0) 1 else 0
            while (true) {
                val index = p.value
                if (index >= length) {
                    break
                }
                // Subtracts params[2], the same value as shift, from each code: 'd' with a shift
                // of 3 becomes 'a'; codes below zero wrap around to high values through toChar.
                chars[index] = (chars[index].code - params[2]).toChar()
                p.value = index + 1
            }
        }
        // The result is passed back through the single-slot output array rather than returned.
        output[0] = String(chars)
    }

    /**
     * The three decrypted strings are interned, so equal results share one instance; the set comes
     * from EmptySets.dispatch, with the current time in milliseconds truncated to Int as its last
     * argument.
     */
    fun create(): ScrollContainer {
        val rawEmpty = arrayOfNulls<Any>(1)
        decrypt(true, IntArray(0), "", rawEmpty)
        val d_A = ((rawEmpty[0] as String)).intern()
        val rawEmpty1 = arrayOfNulls<Any>(1)
        decrypt(true, IntArray(0), "", rawEmpty1)
        val d_D = ((rawEmpty1[0] as String)).intern()
        // Unchecked cast: a dispatch result that is not a Set fails here with ClassCastException,
        // but the element type is not checked.
        val d_B = (EmptySets.dispatch(arrayOf(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>)
        val d_C = Animation(Defaults.animationKind, -1, -1)
        val d_E = ContainerMode.DEFAULT
        val rawEmpty2 = arrayOfNulls<Any>(1)
        decrypt(true, IntArray(0), "", rawEmpty2)
        val d_F = ((rawEmpty2[0] as String)).intern()
        val obj = ScrollContainer(d_A, d_D, d_B, d_C, d_E, d_F)
        stride = (cursor + 121) % 128
        stride % 2
        return obj
    }

    /**
     * Produces totalCodes * 4 + 1 chars, starting from k * 3 + 65 and adding keyBytes[idx] for
     * each later char, with idx starting at n + 5; for example, totalCodes 1 and k 2 give 5 chars
     * starting from 71.
     */
    private fun buildString(n: Int, k: Byte, totalCodes: Short, output: Array<Any?>) {
        val currentKey = keyBytes
        var stepVal = k * 3 + 65
        val total = totalCodes * 4 + 1
        var idx = n + 4
        val arr = ByteArray(total)
        val last = total - 1
        if (currentKey == null) {
            // With no key, the start value becomes n + 4 + total - 1.
            stepVal = idx + last
        }
        var pos = 0
        while (true) {
            idx++
            arr[pos] = stepVal.toByte()
            if (pos == last) {
                // each byte becomes one char with a zero high byte
                output[0] = String(CharArray(arr.size) { (arr[it].toInt() and 0xff).toChar() })
                return
            }
            // keyBytes must reach index n + 4 + last, or this read throws.
            val step = currentKey!![idx]
            pos++
            stepVal += step
        }
    }

    private fun init0() {
        keyBytes = ByteArray(0); keyExtra = 119
    }
}
