/*
 * Builds one ComponentDescriptor on demand: create() decodes three strings with decodeString and
 * combines them with a Set from SetRegistry, a DependencySpec and ComponentKind.DEFAULT.
 * decodeString resolves helper methods by reflection through ReflectionCache and names some of
 * them with decodeCipher. It then rebuilds the text one char at a time from dataTable or
 * shortTable. The four state counters are shared mutable fields that every path updates, so the
 * outcome of a call depends on the calls made before it. Nothing synchronizes that state, so
 * concurrent calls can interleave their updates.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * Builds a [ComponentDescriptor] whose strings are decoded at runtime.
 */
internal object ScrollContainerProvider : () -> ComponentDescriptor {

    // 0xf0a445a3044a0a79 as a signed long.
    private const val XOR_MASK = -0x0F5BBA5CFBB5F587L

    // Table used to decode reflected method names.
    private var cipherBytes: ByteArray? = byteArrayOf()

    private var cipherSeed: Int = 39

    // Counters that steer the control flow; some states end in a thrown exception.
    private var stateA: Int = 0
    private var stateB: Int = 1
    private var stateC: Int = 0
    private var stateD: Int = 1

    /**
     * offsetSeed is passed as the offset to the reflected index lookup and, after XOR with
     * XOR_MASK, shifts the starting read position. xorKey is passed as the key to the length
     * lookup and is also added to the count read from the table.
     */
    private var offsetSeed: Int = 707600671
    private var xorKey: Int = 71961131

    /**
     * Passed unchanged as the second int argument to the reflected first-char method in
     * decodeString.
     */
    private var blendSeed: Int = -1946480857
    /**
     * Read backwards from state.position, one entry per decoded char after the first.
     */
    private var dataTable: ByteArray? = byteArrayOf()

    /**
     * Used only on the paths where dataTable is null; indexed the same way as dataTable but yields
     * 16-bit values.
     */
    private var shortTable: ShortArray? = null

    /**
     * With stateC starting at 0, step is 45, stateD becomes 45, and 45 is odd, so no exception is
     * thrown.
     */
    init {
        val step = stateC + 45
        stateD = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Traced from the initial state: stateD becomes 7, create() computes 7 + 31 = 38 and sets
     * stateC to 38 and returns, then next is 51, which is odd, so the descriptor is returned. The
     * result therefore depends on create() having updated stateC first.
     */
    override fun invoke(): ComponentDescriptor {
        val step = stateC + 7
        stateD = step % 128
        val container = this.create()
        val next = stateC + 13
        stateD = next % 128
        if (next % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Each of the three decodeString calls builds its five arguments from platform calls combined
     * with constants, and receives its result through a one-element array.
     */
    fun create(): ComponentDescriptor {
        val elapsedRealtime = SystemClock.elapsedRealtime()
        val pointLength = PointF.length(0.0f, 0.0f)
        val first = arrayOfNulls<Any?>(1)
        decodeString(
            n = (-1 - TextUtils.lastIndexOf("", '0', 0)).toByte(),
            idx = elapsedRealtime.compareTo(0L) - 84,
            len = 1884224219 - ((android.os.Process.getThreadPriority(0) + 20) shr 6),
            mask = -778513254 + (ViewConfiguration.getEdgeSlop() shr 16),
            padLen = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1).toShort(),
            checksum = first,
        )
        // The cast assumes decodeString stored a String in slot 0; if it threw instead, the
        // exception propagates out of create().
        val firstText = (first[0] as String).intern()

        val threadTime = SystemClock.currentThreadTimeMillis()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val second = arrayOfNulls<Any?>(1)
        decodeString(
            n = View.combineMeasuredStates(0, 0).toByte(),
            idx = -82 - threadTime.compareTo(-1L),
            len = 1884224229 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
            mask = (ViewConfiguration.getMaximumFlingVelocity() shr 16) - 778513250,
            padLen = TextUtils.getTrimmedLength("").toShort(),
            checksum = second,
        )
        val secondText = (second[0] as String).intern()

        // The cast to Set<*> fails with ClassCastException if dispatch returns anything else.
        val set = SetRegistry.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()) as Set<*>
        val dependencySpec = DependencySpec(DependencySource.DEFAULT, 8)
        val kind = ComponentKind.DEFAULT

        val cpuTime = android.os.Process.getElapsedCpuTime()
        val thirdFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val third = arrayOfNulls<Any?>(1)
        decodeString(
            n = (cpuTime.compareTo(0L) - 1).toByte(),
            idx = KeyEvent.getDeadChar(0, 0) - 83,
            len = ExpandableListView.getPackedPositionType(0L) + 1884224235,
            mask = ((android.os.Process.getThreadPriority(0) + 20) shr 6) - 778513213,
            padLen = (if (thirdFraction > 0.0f) 1 else if (thirdFraction == 0.0f) 0 else -1).toShort(),
            checksum = third,
        )
        val thirdText = (third[0] as String).intern()

        val container = ComponentDescriptor(firstText, secondText, set, dependencySpec, kind, thirdText)
        // This parity check reads stateD as set by invoke(), so calling create() directly from a
        // different state can end in the throw.
        val step = stateD + 31
        stateC = step % 128
        if (step % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Writes the decoded text into checksum[0]. A reflected call on idx and xorKey gives the char
     * count. In one branch that count is replaced by a value read from the table. If the count is
     * positive, the first char comes from another reflected call and each later char is derived
     * from the previous one.
     */
    private fun decodeString(n: Byte, idx: Int, len: Int, mask: Int, padLen: Short, checksum: Array<Any?>) {
        val state = DecoderState()
        val out = StringBuilder()
        val key = xorKey
        try {
            // Resolved Method objects are cached in ReflectionCache.methods under integer keys, so
            // the class load and name lookup happen only on the first call for each key.
            var lengthMethod = ReflectionCache.methods[1450409688]
            if (lengthMethod == null) {
                val uptimeMillis = SystemClock.uptimeMillis()
                val cls = ReflectionCache.loadClass(
                    (android.os.Process.myPid() shr 22) + 67,
                    (38944 - (ViewConfiguration.getDoubleTapTimeout() shr 16)).toChar(),
                    830 - uptimeMillis.compareTo(0L),
                ) as Class<*>
                val name = arrayOfNulls<Any?>(1)
                decodeCipher(0, 0, 0, name)
                lengthMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ReflectionCache.methods[1450409688] = lengthMethod
            }
            // A result of -1 allows the table-based path below, but only when the parity of stateA
            // + 89 is odd.
            var count = (lengthMethod as Method).invoke(null, idx, key) as Int

            val flag: Int
            if (count == -1) {
                val step = stateA + 89
                stateB = step % 128
                flag = if (step % 2 != 0) 1 else 0
            } else {
                flag = 0
            }

            // This branch recomputes count from a single table entry instead of using the
            // reflected result.
            if (flag != 0) {
                val step = stateA + 101
                stateB = step % 128
                // Each byte of dataTable is passed through a reflected single-int method into a
                // new array, which replaces the table only for the rest of this branch.
                var table = dataTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val inner = stateB + 55
                        stateA = inner % 128
                        if (inner % 2 != 0) {
                            var byteMethod = ReflectionCache.methods[41066018]
                            if (byteMethod == null) {
                                val pointLength = PointF.length(0.0f, 0.0f)
                                val cls = ReflectionCache.loadClass(
                                    27 - View.resolveSize(0, 0),
                                    (52538 - Color.red(0)).toChar(),
                                    2165 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                ) as Class<*>
                                val name = arrayOfNulls<Any?>(1)
                                decodeCipher(0, 0, 1, name)
                                byteMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[41066018] = byteMethod
                            }
                            decoded[i] = (byteMethod as Method).invoke(null, table[i].toInt()) as Byte
                            i /= 1
                        } else {
                            var byteMethod = ReflectionCache.methods[41066018]
                            if (byteMethod == null) {
                                val cls = ReflectionCache.loadClass(
                                    27 - ExpandableListView.getPackedPositionType(0L),
                                    (TextUtils.indexOf("", "") + 52538).toChar(),
                                    2165 - TextUtils.indexOf("", ""),
                                ) as Class<*>
                                val name = arrayOfNulls<Any?>(1)
                                decodeCipher(0, 0, 1, name)
                                byteMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                ReflectionCache.methods[41066018] = byteMethod
                            }
                            decoded[i] = (byteMethod as Method).invoke(null, table[i].toInt()) as Byte
                            i++
                        }
                    }
                    table = decoded
                }
                // The count is read from the original dataTable at an index given by a reflected
                // call on mask and offsetSeed, not from the rewritten copy.
                if (table != null) {
                    val tableStep = stateB + 89
                    stateA = tableStep % 128
                    val original = dataTable
                    val offset = offsetSeed
                    var indexMethod = ReflectionCache.methods[1450409688]
                    if (indexMethod == null) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val cls = ReflectionCache.loadClass(
                            Color.green(0) + 67,
                            (elapsedRealtimeNanos.compareTo(0L) + 38943).toChar(),
                            TextUtils.getTrimmedLength("") + 829,
                        ) as Class<*>
                        val name = arrayOfNulls<Any?>(1)
                        decodeCipher(0, 0, 0, name)
                        indexMethod = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methods[1450409688] = indexMethod
                    }
                    val index = (indexMethod as Method).invoke(null, mask, offset) as Int
                    // Each XOR with the 64-bit mask is narrowed, so toInt keeps only the low 32
                    // bits and toByte only the low 8. The sum is narrowed to a byte again, so the
                    // count lies in -128..127.
                    count = ((original!![index].toLong() xor XOR_MASK).toInt().toByte() +
                            (xorKey.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                    val after = stateA + 71
                    stateB = after % 128
                } else {
                    // When dataTable is null, the entry comes from shortTable at mask plus the
                    // unmasked offset, and the count wraps to a 16-bit signed value.
                    count = ((shortTable!![mask + (offsetSeed.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                            .toInt().toShort() + (xorKey.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }

            // A count of zero or less skips decoding, so checksum[0] receives an empty string.
            if (count > 0) {
                val step = stateA + 121
                stateB = step % 128
                // The start position sits at the far end of the span, since the loop below moves
                // it downward; the flag adds one extra step.
                state.position = mask + count - 2 + (offsetSeed.toLong() xor XOR_MASK).toInt() + (if (flag != 0) 1 else 0)
                val blend = blendSeed
                var firstCharMethod = ReflectionCache.methods[1865008631]
                if (firstCharMethod == null) {
                    val cls = ReflectionCache.loadClass(
                        41 - TextUtils.indexOf("", ""),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16).toChar(),
                        181 - MotionEvent.axisFromString(""),
                    ) as Class<*>
                    firstCharMethod = cls.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType, Any::class.java)
                    ReflectionCache.methods[1865008631] = firstCharMethod
                }
                // The reflected method receives the shared DecoderState and the output builder and
                // is expected to return a StringBuilder holding the text so far, after which the
                // first char is appended.
                val result = (firstCharMethod as Method).invoke(null, state, len, blend, out)
                (result as StringBuilder).append(state.current)
                state.previous = state.current

                // This XOR-decoded copy is used only to decide between byte and short reads; the
                // loop below reads the original dataTable and applies the mask itself.
                var table = dataTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val inner = stateA + 3
                        stateB = inner % 128
                        if (inner % 2 == 0) {
                            decoded[i] = (table[i].toLong() xor XOR_MASK).toInt().toByte()
                            i /= 0
                            continue
                        }
                        decoded[i] = (table[i].toLong() xor XOR_MASK).toInt().toByte()
                        i++
                    }
                    table = decoded
                }
                val useBytes = table != null
                state.count = 1
                // state.count starts at 1 because the first char was already appended, so the loop
                // adds count - 1 more chars.
                while (state.count < count) {
                    val inner = stateA + 65
                    stateB = inner % 128
                    if (useBytes) {
                        val value = (dataTable!![state.position--].toLong() xor XOR_MASK).toInt().toByte()
                        // Each char is the previous code plus (value + padLen) wrapped to a byte
                        // and XORed with n. For example, previous 'A' (65), value + padLen = 3 and
                        // n = 0 give 68, 'D'. A sum of 120 + 10 wraps to -126 and lowers the code.
                        state.current = (state.previous.code + ((value + padLen).toByte().toInt() xor n.toInt())).toChar()
                    } else {
                        val value = (shortTable!![state.position--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((value + padLen).toShort().toInt() xor n.toInt())).toChar()
                    }
                    out.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            // Only reached without an exception, so callers reading slot 0 see either a full
            // String or nothing.
            checksum[0] = out.toString()
        } catch (e: Throwable) {
            // Reflection wraps the real failure; rethrow its cause when present.
            val cause = e.cause
            // Method.invoke wraps a callee's exception in InvocationTargetException, so rethrowing
            // the cause surfaces the real failure type to create().
            if (cause != null) {
                throw cause
            }
            throw e
        }
    }

    /**
     * Fills a byte buffer whose first value is idx * 3 + 102, then subtracts successive
     * cipherBytes entries from the running value for each later byte. It returns the bytes as a
     * String through checksum[0].
     */
    private fun decodeCipher(n: Int, mask: Byte, idx: Int, checksum: Array<Any?>) {
        // With mask 0 the size is 1, so only the starting byte is written and cipherBytes is never
        // read.
        val size = 1 - mask * 2
        var seed = n * 2 + 4
        val table = cipherBytes
        var k = idx * 3 + 102
        val buf = ByteArray(size)
        val last = size - 1
        var i = 0
        // When the table is null, the start value is recomputed from seed and last, and seed
        // advances by one.
        if (table == null) {
            k = seed + -last
            seed++
        }
        // The loop ends only when i reaches last; each further byte reads cipherBytes at seed,
        // which must therefore hold at least size - 1 entries from the starting seed.
        while (true) {
            buf[i] = k.toByte()
            if (i == last) {
                // Each byte becomes one char with a zero high byte.
                checksum[0] = String(CharArray(buf.size) { (buf[it].toInt() and 0xff).toChar() })
                return
            }
            i++
            k += -table!![seed]
            seed++
        }
    }

}
