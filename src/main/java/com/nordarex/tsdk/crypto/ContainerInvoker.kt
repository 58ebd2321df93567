/*
 * Builds a ScrollContainer from three decoded strings, a set from SetProvider, an AnimationConfig
 * and the default ContainerStyle. The object is a zero-argument function whose invoke delegates to
 * buildContainer. Each string comes from decodeString, which finds helper methods by reflection,
 * caches them in MethodCache under fixed integer keys, and gets their names from decodeMethodName.
 * The init block runs initData and then initSeeds, so the tables and seeds that decodeString reads
 * are set before any decode. The step counters change on nearly every path but only choose between
 * branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda
import kotlin.math.sign

internal object ContainerInvoker : Lambda<ScrollContainer>(0), () -> ScrollContainer {
    /**
     * XOR mask applied to the seeds and table entries before they are used; each result is
     * truncated to Int and then to Byte or Short, so only the low bits of the mask take part.
     */
    private const val MASK = -0x0F5BBA5CFBB5F587L

    /**
     * Set by initData and read only by decodeMethodName.
     */
    private var encodedData: ByteArray? = null
    private var dataOffset: Int = 0
    private var blendSeed: Int = 0
    private var offsetSeed: Int = 0
    /**
     * Not set by initSeeds; decodeString reads it only on paths where byteTable is null.
     */
    private var shortTable: ShortArray? = null
    private var baseSeed: Int = 0
    private var byteTable: ByteArray? = null

    // Step counters that only drive branch selection
    private var decodeStepA: Int = 0
    private var decodeStepB: Int = 0
    private var callStepA: Int = 0
    private var callStepB: Int = 0

    /**
     * initData must run before initSeeds, and both must run before any decode, because
     * decodeString and decodeMethodName read the fields they assign.
     */
    init {
        initData()
        decodeStepA = 0
        decodeStepB = 1
        callStepA = 0
        callStepB = 1
        initSeeds()
        val step = callStepB + 117
        callStepA = step % 128
        if (step % 2 != 0) {
            12 / 0
        }
    }

    /**
     * Writes its result to out[0] instead of returning it. The length comes from a reflective call
     * on lengthCode and baseSeed, or from the tables when that call returns -1. The first
     * character comes from a reflective call, and each later character is the previous one plus a
     * keyed table entry. A length of zero or less yields an empty string.
     */
    private fun decodeString(key: Byte, lengthCode: Int, modeCode: Int, offsetCode: Int, delta: Short, out: Array<Any?>) {
        try {
            val state = DecodeState()
            val builder = StringBuilder()
            val seed = baseSeed
            var length: Int
            val cache = MethodCache.methods
            // Shares this cache key with the lookup in the missing-length path, so whichever runs
            // first stores the method and the other reuses it.
            var method = cache[1450409688]
            if (method == null) {
                val type = MethodCache.loadClass(
                    67 - (ViewConfiguration.getEdgeSlop() shr 16),
                    (38944 - (Process.myPid() shr 22)).toChar(),
                    (ViewConfiguration.getLongPressTimeout() shr 16) + 829
                ) as Class<*>
                // half is 0, so decodeMethodName builds a one-byte name and returns before reading
                // encodedData.
                val first: Byte = -1
                val second = (first + 1).toByte()
                val name = arrayOfNulls<Any>(1)
                decodeMethodName(first.toShort(), second, (second + 1).toByte(), name)
                method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                cache[1450409688] = method
            }
            // The null receiver means the looked-up method is static.
            length = (method as Method).invoke(null, lengthCode, seed) as Int
            // A length of -1 means the length is read from the tables instead
            val missing = length == -1
            if (missing) {
                val step = decodeStepB + 61
                var turn = step % 128
                decodeStepA = turn
                var table = byteTable
                if (table != null) {
                    turn += 5
                    decodeStepB = turn % 128
                    val size = table.size
                    val copy = ByteArray(size)
                    // The parity of turn decides whether copying starts at index 0 or 1, so index
                    // 0 of the copy can keep its zero default.
                    val start = if (turn % 2 == 0) 1 else 0
                    for (index in start until size) {
                        val inner = decodeStepB + 125
                        decodeStepA = inner % 128
                        val value = table[index]
                        var convert = cache[41066018]
                        if (convert == null) {
                            val type = MethodCache.loadClass(
                                ImageFormat.getBitsPerPixel(0) + 28,
                                (ExpandableListView.getPackedPositionGroup(0L) + 52538).toChar(),
                                2165 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                            ) as Class<*>
                            val first: Byte = -1
                            val second = (first + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // base is 0 here instead of 1, so the one-byte name differs from the
                            // one built for the length lookup.
                            decodeMethodName(first.toShort(), second, second, name)
                            convert = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[41066018] = convert
                        }
                        copy[index] = (convert as Method).invoke(null, value.toInt()) as Byte
                    }
                    table = copy
                }
                if (table != null) {
                    // Reads the original byteTable, not the converted copy, to pick the length
                    // entry.
                    val source = byteTable!!
                    val offset = offsetSeed
                    var locate = cache[1450409688]
                    if (locate == null) {
                        val type = MethodCache.loadClass(
                            67 - (ViewConfiguration.getKeyRepeatTimeout() shr 16),
                            (KeyEvent.getModifierMetaStateMask().toByte() + 38945).toChar(),
                            TextUtils.getOffsetBefore("", 0) + 829
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeMethodName(first.toShort(), second, (second + 1).toByte(), name)
                        locate = type.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache[1450409688] = locate
                    }
                    val position = (locate as Method).invoke(null, offsetCode, offset) as Int
                    // The table byte and baseSeed are each unmasked, added, and truncated to a
                    // byte, so this length falls in -128..127.
                    length = ((source[position].toLong() xor MASK).toInt().toByte()
                            + (baseSeed.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // Same derivation from shortTable, truncated to a short, used when byteTable
                    // is null.
                    length = ((shortTable!![offsetCode + (offsetSeed.toLong() xor MASK).toInt()].toLong() xor MASK)
                        .toInt().toShort() + (baseSeed.toLong() xor MASK).toInt()).toShort().toInt()
                    val next = decodeStepB + 79
                    decodeStepA = next % 128
                }
            }
            // Zero or negative lengths skip building entirely, and out[0] receives the empty
            // builder.
            if (length > 0) {
                val step = decodeStepA + 33
                decodeStepB = step % 128
                val start: Int
                val extra: Int
                // The parity of step chooses how the start index is derived, and extra adds one
                // when the length came from the tables.
                if (step % 2 == 0) {
                    start = offsetCode ushr length shl 3 shl (offsetSeed - -1106683041972352391L).toInt()
                    extra = if (missing) 1 else 0
                } else {
                    start = offsetCode + length - 2 + (offsetSeed.toLong() xor MASK).toInt()
                    extra = if (missing) 1 else 0
                }
                state.index = start + extra
                val blend = blendSeed
                var prepare = cache[1865008631]
                if (prepare == null) {
                    val type = MethodCache.loadClass(
                        41 - (ViewConfiguration.getTapTimeout() shr 16),
                        (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                        181 - TextUtils.lastIndexOf("", '0', 0)
                    ) as Class<*>
                    prepare = type.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    cache[1865008631] = prepare
                }
                // The first character appended is whatever state.cur holds after this call
                // returns.
                val result = (prepare as Method).invoke(null, state, modeCode, blend, builder)
                (result as StringBuilder).append(state.cur)
                // prev seeds the running derivation for the loop below.
                state.prev = state.cur
                var table = byteTable
                if (table != null) {
                    val turn = decodeStepA + 21
                    decodeStepB = turn % 128
                    val size = table.size
                    val copy = ByteArray(size)
                    var index = 0
                    while (index < size) {
                        val inner = decodeStepB + 75
                        decodeStepA = inner % 128
                        if (inner % 2 == 0) {
                            copy[index] = (table[index].toLong() xor MASK).toInt().toByte()
                            index++
                            continue
                        }
                        copy[index] = (table[index].toLong() or MASK).toInt().toByte()
                        index %= 1
                    }
                    table = copy
                }
                // Only checks that byteTable is non-null; the loop below reads byteTable itself,
                // not the copy built above.
                val hasTable = table != null
                // Starts at 1 because one character is already appended, so a length of 5 gives
                // one character before the loop and four inside it.
                state.pos = 1
                // Each character is derived from the previous one and the next table entry
                while (state.pos < length) {
                    if (hasTable) {
                        val turn = decodeStepA + 79
                        decodeStepB = turn % 128
                        val current: Char
                        if (turn % 2 == 0) {
                            val source = byteTable!!
                            val index = state.index
                            state.index = index shr 1
                            val value = (source[index].toLong() - -1106683041972352391L).toInt().toByte()
                            current = (state.prev.code shl ((value.toInt() shl delta.toInt()).toByte().toInt() xor key.toInt())).toChar()
                        } else {
                            // Reads at state.index and then decrements it, so this branch walks
                            // the table backwards. For example, prev 'a' (97) with an adjusted
                            // entry of 3 and key 0 gives 100, which is 'd'.
                            val value = (byteTable!![state.index--].toLong() xor MASK).toInt().toByte()
                            current = (state.prev.code + ((value + delta).toByte().toInt() xor key.toInt())).toChar()
                        }
                        state.cur = current
                    } else {
                        // The short-table form of the same step, with the sum truncated to a Short
                        // before XOR with key.
                        val value = (shortTable!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.cur = (state.prev.code + ((value + delta).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.cur)
                    state.prev = state.cur
                    state.pos++
                }
            }
            out[0] = builder.toString()
        } catch (e: Throwable) {
            // Reflective failures arrive wrapped, so the cause is rethrown when present and
            // callers see the underlying exception.
            throw e.cause ?: e
        }
    }

    /**
     * Satisfies the () -> ScrollContainer contract; the counter updates around the call do not
     * affect the returned container.
     */
    override fun invoke(): ScrollContainer {
        val step = callStepB + 59
        callStepA = step % 128
        val container = buildContainer()
        val next = callStepA + 81
        callStepB = next % 128
        return container
    }

    /**
     * Each decodeString call gets its key, length, mode, offset and delta from platform calls
     * combined with constants, and the results fill the ScrollContainer constructor.
     */
    fun buildContainer(): ScrollContainer {
        val firstKey = (TextUtils.indexOf("", '0', 0) + 1).toByte()
        val firstLength = SystemClock.elapsedRealtimeNanos().sign - 15
        val firstMode = SystemClock.uptimeMillis().sign - 2085593019
        val firstOffset = 1758729050 - ViewConfiguration.getZoomControlsTimeout().sign
        val firstDelta = (-1 - TextUtils.indexOf("", '0', 0)).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstKey, firstLength, firstMode, firstOffset, firstDelta, firstOut)
        // Interning makes equal decoded strings share one instance.
        val first = (firstOut[0] as String).intern()
        val secondKey = View.combineMeasuredStates(0, 0).toByte()
        val secondLength = KeyEvent.getDeadChar(0, 0) - 1
        val secondMode = -2085592995 - ExpandableListView.getPackedPositionForChild(0, 0).sign
        val secondOffset = 1758729049 - KeyEvent.getModifierMetaStateMask().toByte()
        val secondDelta = (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondKey, secondLength, secondMode, secondOffset, secondDelta, secondOut)
        val second = (secondOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.provide(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val animation = AnimationConfig(AnimationKind.DEFAULT, 0, 64)
        val style = ContainerStyle.DEFAULT
        val thirdKey = Color.green(0).toByte()
        val thirdLength = View.MeasureSpec.getMode(0) + 54
        val thirdMode = View.combineMeasuredStates(0, 0) - 2085593007
        val thirdOffset = TextUtils.indexOf("", '0', 0) + 1758729065
        val thirdDelta = (-1 - TextUtils.indexOf("", '0', 0)).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdKey, thirdLength, thirdMode, thirdOffset, thirdDelta, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // The third decoded string is passed last, after the set, animation and style, even though
        // it is decoded after them.
        val container = ScrollContainer(first, second, set, animation, style, third)
        val step = callStepB + 65
        callStepA = step % 128
        return container
    }

    /**
     * Runs from init after initData; it sets byteTable to an empty array and leaves shortTable
     * untouched.
     */
    @JvmStatic
    fun initSeeds() {
        offsetSeed = -1822300450
        baseSeed = 71961193
        blendSeed = 2013631883
        byteTable = byteArrayOf()
    }

    // Builds a method name byte by byte from running sums over encodedData
    private fun decodeMethodName(start: Short, half: Byte, base: Byte, out: Array<Any?>) {
        // The first byte is 105 minus three times base, and the name has 2*half+1 bytes. Each
        // later byte adds encodedData at a position that starts at start+5 and advances by one per
        // byte. With half 0 the loop stops after one byte and never reads data.
        val data = encodedData
        var value = 105 - base * 3
        val size = half * 2 + 1
        var pos = start + 4
        val result = ByteArray(size)
        var index: Int
        if (data == null) {
            index = 0
            // When encodedData is null, the starting value is raised by size.
            value = size + value
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            result[index] = value.toByte()
            if (next == size) {
                // ISO_8859_1 maps each byte to exactly one char, so the name has size characters.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            pos++
            val step = data!![pos]
            index = next
            value += step
        }
    }

    @JvmStatic
    fun initData() {
        encodedData = byteArrayOf()
        dataOffset = 95
    }
}
