/*
 * Builds a ScrollContainer from three strings made by decode, a set from SetProvider,
 * Dependencies(DependencyType.DEFAULT, 8) and Flags.DEFAULT. decode first remaps charTable char by
 * char through lookupChar and turns flagChar into the grid width. It then rebuilds the input two
 * chars at a time through grid lookups and finally xors every char with 0x359a. Each reflective
 * method is resolved once per integer key and cached in Lookup.table, with names built by
 * decodeName from dataBytes. The step and slot counters are shared mutable state, advanced modulo
 * 0x80 on every call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Supplies the default [ScrollContainer], whose strings are decoded at supply time.
 */
internal object ScrollContainerSupplier : () -> ScrollContainer {

    /**
     * Byte source for decodeName: each byte it reads is subtracted from a running value to give
     * the next output byte.
     */
    private var dataBytes: ByteArray? = byteArrayOf()
    private var keySeed: Int = 194

    /** Width of the decoding table, passed through the char lookup before use. */
    private var flagChar: Char = '\u59cf'

    /**
     * Grid of chars that decode reads as row * width + column; when non-null, decode reads a
     * remapped copy and leaves this field unchanged.
     */
    private var charTable: CharArray? = charArrayOf()
    /**
     * Counters that decode advances modulo 0x80; slotB + 105 sets which owner class lookupChar
     * loads for the table chars.
     */
    private var slotA: Int = 0
    private var slotB: Int = 1

    /**
     * Counters only written around each supply, so they always stay in 0..127.
     */
    private var stepA: Int = 0
    private var stepB: Int = 1

    init {
        // With stepB at 1, stepA starts at 22.
        stepA = (stepB + 21) % 0x80
    }

    /**
     * Example from the initial state: stepB = (22 + 75) % 128 = 97, create sets stepA to 6, then
     * this line sets it to (97 + 15) % 128 = 112.
     */
    override fun invoke(): ScrollContainer {
        stepB = (stepA + 75) % 0x80
        val result = create()
        stepA = (stepB + 15) % 0x80
        return result
    }

    fun create(): ScrollContainer {
        val marker = decode(
            (MotionEvent.axisFromString("") + 90).toByte(),
            52 - AndroidCharacter.getMirror('0').code,
            "",
        ).intern()
        val options = decode(
            (86 - View.MeasureSpec.getSize(0)).toByte(),
            22 - Color.red(0),
            "",
        ).intern()
        // The fourth argument is the current time in milliseconds truncated to Int, so its value
        // wraps and differs per call.
        @Suppress("UNCHECKED_CAST")
        val batch = SetProvider.provide(
            arrayOf<Any>(),
            1489547042,
            -1489547038,
            System.currentTimeMillis().toInt(),
        ) as Set<Nothing>
        val lanes = Dependencies(DependencyType.DEFAULT, 8)
        val scroll = Flags.DEFAULT
        val detail = decode(
            (KeyEvent.getModifierMetaStateMask().toByte() + 28).toByte(),
            69 - (ViewConfiguration.getScrollBarSize() shr 8),
            "",
        ).intern()
        // Arguments follow the constructor order: three decoded strings interleaved with the set,
        // lanes and flags.
        val result = ScrollContainer(marker, options, batch, lanes, scroll, detail)
        stepA = (stepB + 37) % 0x80
        return result
    }

    /** Decodes an obfuscated string by pairs through the substitution table, then xors every char. */
    private fun decode(off: Byte, size: Int, name: String): String {
        slotA = (slotB + 11) % 0x80
        val suffix = name.toCharArray()
        val state = DecodeState()
        // Local copy, so a remapped table lives only for this call.
        var table = charTable
        if (table != null) {
            slotB = (slotA + 75) % 0x80
            val length = table.size
            val converted = CharArray(length)
            var i = 0
            while (i < length) {
                val step = slotB + 105
                slotA = step % 0x80
                if (step % 2 == 0) {
                    converted[i] = lookupChar(table[i]) {
                        Lookup.loadClass(
                            AndroidCharacter.getMirror('0').code - 10,
                            (58891 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            2037 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                        ) as Class<*>
                    }
                    i++
                    continue
                }
                converted[i] = lookupChar(table[i]) {
                    Lookup.loadClass(
                        View.combineMeasuredStates(0, 0) + 38,
                        (58892 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                        (ViewConfiguration.getDoubleTapTimeout() shr 16) + 2037,
                    ) as Class<*>
                }
                i = i shl 1
            }
            // Later grid reads use the remapped chars.
            table = converted
        }
        // The grid width is the code of flagChar after the same per-char mapping.
        val flag = lookupChar(flagChar) {
            val id = 37 - TextUtils.indexOf("", '0', 0)
            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
            Lookup.loadClass(
                id,
                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 58892).toChar(),
                2036 - TextUtils.lastIndexOf("", '0', 0),
            ) as Class<*>
        }
        val width = flag.code
        val decoded = CharArray(size)
        val paired: Int
        // An odd size leaves one unpaired char, which is only shifted by off; for size 5, paired
        // is 4 and decoded[4] = suffix[4] - off.
        if (size % 2 == 0) {
            paired = size
        } else {
            paired = size - 1
            decoded[paired] = (suffix[paired].code - off).toChar()
        }
        if (paired > 1) {
            state.index = 0
            while (state.index < paired) {
                var index = state.index
                val left = suffix[index]
                state.first = left
                val right = suffix[index + 1]
                state.second = right
                // Two equal chars skip the grid and are each shifted by off.
                if (left == right) {
                    decoded[index] = (left.code - off).toChar()
                    index++
                    decoded[index] = (right.code - off).toChar()
                } else {
                    // The result of a static method cached under this key is compared with
                    // state.firstColumn, which is read after the call returns.
                    val position = invokeCached(
                        -2029485309,
                        arrayOf<Any>(
                            state, state, width, state, state, width,
                            state, state, width, state, state, width, state,
                        ),
                    ) {
                        val owner = Lookup.loadClass(
                            48 - (ViewConfiguration.getTapTimeout() shr 16),
                            (TextUtils.indexOf("", '0', 0, 0) + 1).toChar(),
                            (Process.myTid() shr 22) + 2728,
                        ) as Class<*>
                        val methodName = decodeName(0, 1, 0)
                        val intType = Int::class.java
                        owner.getMethod(
                            methodName,
                            Any::class.java, Any::class.java, intType,
                            Any::class.java, Any::class.java, intType,
                            Any::class.java, Any::class.java, intType,
                            Any::class.java, Any::class.java, intType,
                            Any::class.java,
                        )
                    } as Int
                    val leftColumn = state.firstColumn
                    if (position != leftColumn) {
                        val leftRow = state.firstRow
                        val rightRow = state.secondRow
                        // Same row: both columns move one step left, wrapping; with width 5,
                        // secondColumn 0 becomes 4 and leftColumn 3 becomes 2.
                        if (leftRow == rightRow) {
                            val start = (state.secondColumn + width - 1) % width
                            state.secondColumn = start
                            val end = (leftColumn + width - 1) % width
                            state.firstColumn = end
                            val at = state.index
                            decoded[at] = table!![leftRow * width + start]
                            decoded[at + 1] = table[rightRow * width + end]
                        } else {
                            // Different rows: each char is read at its row with the columns
                            // unchanged.
                            val row2 = rightRow * width + state.secondColumn
                            val at = state.index
                            decoded[at] = table!![leftRow * width + leftColumn]
                            decoded[at + 1] = table[row2]
                        }
                    } else {
                        // When position equals the first column, this second cached method returns
                        // a direct index into the table for the first char.
                        val cell = invokeCached(
                            1124461150,
                            arrayOf<Any>(
                                state, state, width, width, state, state,
                                width, width, state, width, state,
                            ),
                        ) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val owner = Lookup.loadClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 53,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                TextUtils.getOffsetAfter("", 0) + 1053,
                            ) as Class<*>
                            val methodName = decodeName(0, 0, 0)
                            val intType = Int::class.java
                            owner.getMethod(
                                methodName,
                                Any::class.java, Any::class.java, intType, intType,
                                Any::class.java, Any::class.java, intType, intType,
                                Any::class.java, intType, Any::class.java,
                            )
                        } as Int
                        val row2 = state.secondRow * width + state.firstColumn
                        val at = state.index
                        decoded[at] = table!![cell]
                        decoded[at + 1] = table[row2]
                    }
                }
                // Pairs advance by two, so an odd trailing char is never touched here.
                state.index += 2
                slotB = (slotA + 7) % 0x80
            }
        }
        // Xor with 0x359a is its own inverse, so applying it twice returns the input char.
        for (i in 0 until size) {
            slotB = (slotA + 35) % 0x80
            decoded[i] = (decoded[i].code xor 0x359a).toChar()
        }
        return decoded.concatToString()
    }

    /**
     * All calls share one cache key, so the owner loaded on the first call is used for every later
     * call and later loadOwner lambdas are never run.
     */
    private fun lookupChar(c: Char, loadOwner: () -> Class<*>): Char =
        invokeCached(-2089971396, arrayOf<Any>(c.code)) {
            val owner = loadOwner()
            owner.getMethod(decodeName(0, 2, 0), Int::class.java)
        } as Char

    /** Invokes a static method resolved once and cached in [Lookup.table]; a failure rethrows its cause. */
    private fun invokeCached(key: Int, args: Array<Any>, resolve: () -> Method): Any? {
        try {
            // Failed resolution stores nothing, so the next call with that key tries to resolve
            // again.
            val cache = Lookup.table
            var method = cache[key]
            if (method == null) {
                method = resolve()
                cache[key] = method
            }
            // A null receiver means the cached method must be static.
            return (method as Method).invoke(null, *args)
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the target, so rethrowing the cause surfaces
            // the target's own exception.
            throw e.cause ?: e
        }
    }

    /** Builds a reflective method name from [dataBytes]. */
    private fun decodeName(seed: Int, length: Short, count: Byte): String {
        // size is count * 3 + 1, so count 0 yields one byte, and the first byte is length * 2 +
        // 112, giving different names for lengths 0, 1 and 2.
        var position = 4 - seed * 2
        val source = dataBytes
        val size = count * 3 + 1
        var value = length * 2 + 112
        val result = ByteArray(size)
        var index: Int
        // Without a source, value starts as size minus the start position and position moves
        // forward by one; with seed 0 that gives value -3 and position 5.
        if (source == null) {
            var next = position
            next++
            index = 0
            value = -position + size
            position = next
        } else {
            index = 0
        }
        while (true) {
            result[index] = value.toByte()
            index++
            if (index == size) {
                // ISO-8859-1 turns each byte into exactly one char, keeping only the low eight
                // bits of each value.
                return String(result, Charsets.ISO_8859_1)
            }
            // Each further byte is the previous value minus the next source byte.
            val b = source!![position]
            position++
            value = -b + value
        }
    }
}
