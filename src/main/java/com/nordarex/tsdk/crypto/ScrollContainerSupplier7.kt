/*
 * Builds a ComponentDescriptor from three strings that decode() rebuilds out of seed arguments and
 * this object's tables, plus a set from DescriptorSets.dispatch and a fixed settings value and
 * mode. The init block fills the tables and seeds before any call, and invoke() simply delegates
 * to create(). decode() reaches its helper methods by reflection through ClassResolver and stores
 * each Method in ClassResolver.methodCache under a fixed integer key, so each lookup runs only
 * while that key is empty. The counters counterA, counterB, navA and navB are shared mutable
 * state, stepped modulo 128 on each pass, and their parity picks between alternative branches; the
 * shown code does not synchronize them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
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
 * Implementing () -> ComponentDescriptor lets callers use the object as a supplier function, and
 * each call builds a new descriptor.
 */
internal object ScrollContainerSupplier7 : () -> ComponentDescriptor {
    // Same bit pattern as 0xf0a445a3044a0a79
    private const val KEY = -1106683041972352391L

    /**
     * methodName adds entries of this table to its running value, one entry per output byte after
     * the first; initTables assigns it.
     */
    private var encodedBytes: ByteArray? = null
    private var encodedSeed: Int = 0
    private var compoundSeed: Int = 0
    /**
     * Whether this is non-null selects the byte-table branches in decode; setUp assigns it, and
     * decode never writes it back.
     */
    private var dividerBytes: ByteArray? = null
    private var layoutShorts: ShortArray? = null
    private var focusSeed: Int = 0
    private var ySeed: Int = 0

    // Counters whose parity picks the branches below
    private var counterA = 0
    private var counterB = 0
    private var navA = 0
    private var navB = 0

    /**
     * Order matters: the tables and seeds must be set before create() runs, because decode reads
     * ySeed, focusSeed, compoundSeed and dividerBytes.
     */
    init {
        initTables()
        counterA = 0
        counterB = 1
        navA = 0
        navB = 1
        setUp()
        // Worked example: navA is 0 here, so navB becomes (0 + 115) % 128 = 115.
        val next = navA + 115
        navB = next % 128
    }

    /**
     * Steps the nav counters before and after building; starting from navB = 115, navA becomes
     * (115 + 21) % 128 = 8.
     */
    override fun invoke(): ComponentDescriptor {
        val before = navB + 21
        navA = before % 128
        val descriptor = create()
        val after = navB + 51
        navA = after % 128
        return descriptor
    }

    fun create(): ComponentDescriptor {
        // Each decode argument mixes a constant with a platform call; the nested ifs compute the
        // sign (-1, 0 or 1) of a value, so for a positive thread time the key is 104 - 1 = 103.
        val threadTime = SystemClock.currentThreadTimeMillis()
        // intern() returns the pooled instance, so equal decoded strings share one object.
        val first = decode(
            (104 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toByte(),
            -954514061 - KeyEvent.getModifierMetaStateMask().toByte(),
            ((Process.getThreadPriority(0) + 20) shr 6) + 1232813458,
            1074231562 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            TextUtils.getOffsetBefore("", 0).toShort()
        ).intern()
        val secondKey = (View.MeasureSpec.getMode(0) + 47).toByte()
        val complexValue = TypedValue.complexToFloat(0)
        val second = decode(
            secondKey,
            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) - 954514025,
            TextUtils.indexOf("", "") + 1232813466,
            1074231564 - TextUtils.lastIndexOf("", '0', 0, 0),
            (-1 - MotionEvent.axisFromString("")).toShort()
        ).intern()
        // The dispatch result is cast to Set<*>, so any other return type throws
        // ClassCastException here.
        val sets = DescriptorSets.dispatch(
            arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()
        ) as Set<*>
        val settings = DescriptorSettings(SettingsKind.PRIMARY, 1, 4)
        val mode = DescriptorMode.DEFAULT
        val thirdKey = ((ViewConfiguration.getTouchSlop() shr 8) - 19).toByte()
        val thirdLengthSeed = -954513909 - ExpandableListView.getPackedPositionChild(0L)
        val pointLength = PointF.length(0.0f, 0.0f)
        val third = decode(
            thirdKey,
            thirdLengthSeed,
            (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 1232813474,
            1074231603 - KeyEvent.normalizeMetaState(0),
            ((Process.getThreadPriority(0) + 20) shr 6).toShort()
        ).intern()
        // Argument order is first, second, sets, settings, mode, third, matching the constructor
        // positions.
        val descriptor = ComponentDescriptor(first, second, sets, settings, mode, third)
        val next = navA + 79
        navB = next % 128
        return descriptor
    }

    // Rebuilds an obfuscated string from the seed values and the static tables
    private fun decode(key: Byte, lengthSeed: Int, prefixSeed: Int, indexSeed: Int, shift: Short): String {
        // state carries index, position, current and previous characters between the reflected
        // helper and the loop below.
        val state = DecodeState()
        val builder = StringBuilder()
        val seed = ySeed
        // The length comes from a reflected static method taking two ints, applied to lengthSeed
        // and ySeed; Method.invoke wraps helper exceptions in InvocationTargetException, so the
        // catch rethrows the cause to surface the helper's own exception.
        var length = try {
            var method = ClassResolver.methodCache[1450409688]
            if (method == null) {
                val owner = ClassResolver.resolve(
                    66 - MotionEvent.axisFromString(""),
                    (ExpandableListView.getPackedPositionChild(0L) + 38945).toChar(),
                    828 - KeyEvent.getModifierMetaStateMask().toByte()
                ) as Class<*>
                method = owner.getMethod(methodName(1, -1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                ClassResolver.methodCache[1450409688] = method
            }
            (method as Method).invoke(null, lengthSeed, seed) as Int
        } catch (e: Throwable) {
            throw e.cause ?: e
        }
        val useTable: Int
        // The table path runs only when the helper returns -1 and counterA + 67 is odd; with
        // counterA at 0 the step is 67, odd, so useTable becomes 1.
        if (length == -1) {
            val step = counterA + 67
            counterB = step % 128
            useTable = if (step % 2 == 0) 0 else 1
        } else {
            useTable = 0
        }
        if (useTable != 0) {
            // Each byte of a copy of dividerBytes goes through a one-int reflected helper; the
            // result replaces only the local bytes, and later reads still go to dividerBytes
            // itself.
            var bytes = dividerBytes
            if (bytes != null) {
                val source = bytes
                val size = source.size
                val decoded = ByteArray(size)
                for (i in 0 until size) {
                    val loopStep = counterB + 15
                    counterA = loopStep % 128
                    val value = source[i]
                    decoded[i] = try {
                        var method = ClassResolver.methodCache[41066018]
                        if (method == null) {
                            val minVolume = AudioTrack.getMinVolume()
                            val deadChar = (KeyEvent.getDeadChar(0, 0) + 52538).toChar()
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ClassResolver.resolve(
                                27 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1),
                                deadChar,
                                2164 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                            ) as Class<*>
                            method = owner.getMethod(methodName(0, -1, 0), Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[41066018] = method
                        }
                        (method as Method).invoke(null, value.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                bytes = decoded
            }
            if (bytes != null) {
                val step = counterA + 93
                counterB = step % 128
                val shifted: Int
                // Both branches read a table entry at an index that another reflected call derives
                // from indexSeed and focusSeed.
                if (step % 2 != 0) {
                    val table = dividerBytes
                    val focus = focusSeed
                    val index = try {
                        var method = ClassResolver.methodCache[1450409688]
                        if (method == null) {
                            val group = 67 - ExpandableListView.getPackedPositionGroup(0L)
                            val opacity = (Drawable.resolveOpacity(0, 0) + 38944).toChar()
                            val friction = ViewConfiguration.getScrollFriction()
                            val owner = ClassResolver.resolve(
                                group,
                                opacity,
                                (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 828
                            ) as Class<*>
                            method = owner.getMethod(methodName(1, -1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[1450409688] = method
                        }
                        (method as Method).invoke(null, indexSeed, focus) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // toInt() keeps only the low 32 bits of each xor with KEY, and toByte() then
                    // keeps the low 8 bits of the entry.
                    shifted = (table!![index].toLong() xor KEY).toInt().toByte() + (ySeed.toLong() xor KEY).toInt()
                } else {
                    val table = dividerBytes
                    val focus = focusSeed
                    val index = try {
                        var method = ClassResolver.methodCache[1450409688]
                        if (method == null) {
                            val size = 67 - View.MeasureSpec.getSize(0)
                            val marker = (38943 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                            val uptime = SystemClock.uptimeMillis()
                            val owner = ClassResolver.resolve(
                                size,
                                marker,
                                (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 828
                            ) as Class<*>
                            method = owner.getMethod(methodName(1, -1, 0), Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            ClassResolver.methodCache[1450409688] = method
                        }
                        (method as Method).invoke(null, indexSeed, focus) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    shifted = (table!![index].toLong() / KEY).toInt().toByte() / (ySeed.toLong() / KEY).toInt()
                }
                // Truncating to a byte bounds the length to -128..127.
                length = shifted.toByte().toInt()
            } else {
                // Without the byte table, the length comes from layoutShorts at indexSeed offset
                // by focusSeed xor KEY, truncated to a short.
                length = ((layoutShorts!![indexSeed + (focusSeed.toLong() xor KEY).toInt()].toLong() xor KEY)
                    .toInt().toShort() + (ySeed.toLong() xor KEY).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips decoding, so decode returns an empty string.
        if (length > 0) {
            val step = counterA + 97
            counterB = step % 128
            val start: Int
            val extra: Int
            // Counter parity picks the formula for the starting table index; extra adds 1 when the
            // table path was used.
            if (step % 2 == 0) {
                start = (indexSeed ushr length) * 2 * (focusSeed.toLong() and KEY).toInt()
                extra = if (useTable != 0) 1 else 0
            } else {
                start = indexSeed + length - 2 + (focusSeed.toLong() xor KEY).toInt()
                extra = if (useTable == 0) 0 else 1
            }
            state.index = start + extra
            val compound = compoundSeed
            // A reflected four-argument helper receives state, prefixSeed, compoundSeed and the
            // builder; its result is cast to StringBuilder, and the append after it uses whatever
            // state.current the helper left.
            val result = try {
                var method = ClassResolver.methodCache[1865008631]
                if (method == null) {
                    val barSize = (ViewConfiguration.getScrollBarSize() shr 8) + 41
                    val offset = TextUtils.getOffsetAfter("", 0).toChar()
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ClassResolver.resolve(
                        barSize,
                        offset,
                        (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 181
                    ) as Class<*>
                    method = owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ClassResolver.methodCache[1865008631] = method
                }
                (method as Method).invoke(null, state, prefixSeed, compound, builder)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            // previous must be updated before the loop, since every later character is computed
            // relative to it.
            state.previous = state.current
            var bytes = dividerBytes
            if (bytes != null) {
                val source = bytes
                val size = source.size
                val decoded = ByteArray(size)
                var i = 0
                while (i < size) {
                    val loopStep = counterA + 11
                    counterB = loopStep % 128
                    if (loopStep % 2 == 0) {
                        decoded[i] = (source[i] + KEY).toInt().toByte()
                        i = i shr 1
                        continue
                    }
                    decoded[i] = (source[i].toLong() xor KEY).toInt().toByte()
                    i++
                }
                bytes = decoded
            }
            val fromBytes: Int
            // fromBytes picks the source for the loop: dividerBytes when the local copy exists,
            // layoutShorts otherwise.
            if (bytes != null) {
                val flagStep = counterB + 91
                counterA = flagStep % 128
                fromBytes = 1
            } else {
                fromBytes = 0
            }
            // Position starts at 1 because the first character was already appended above, so the
            // loop adds length - 1 characters.
            state.position = 1
            while (state.position < length) {
                if (fromBytes != 0) {
                    // state.index is post-decremented, so the table is read from the start index
                    // downward.
                    val value = (dividerBytes!![state.index--].toLong() xor KEY).toInt().toByte()
                    // Each character is the previous code plus (entry + shift, truncated, xor
                    // key); for example previous 65, entry 3, shift 0 and key 0 give 68.
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val value = (layoutShorts!![state.index--].toLong() xor KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor key.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.position++
            }
        }
        return builder.toString()
    }

    /**
     * Assigns the seeds decode reads and makes dividerBytes non-null, which steers decode to the
     * byte-table branches.
     */
    private fun setUp() {
        focusSeed = -1145926513
        ySeed = 1018081513
        compoundSeed = -1295071010
        dividerBytes = byteArrayOf()
    }

    // Builds a reflected method name from the encoded table
    private fun methodName(seed: Byte, offset: Int, lengthSeed: Byte): String {
        // The output size is lengthSeed * 3 + 1; with lengthSeed 0, as in every call shown, size
        // is 1, so the loop writes the starting value once and returns before reading the table.
        var position = offset + 4
        var value = 105 - seed * 3
        val size = lengthSeed * 3 + 1
        val table = encodedBytes
        val result = ByteArray(size)
        val last = size - 1
        var index = 0
        // When no table is set, the starting position is folded into the first value.
        if (table == null) {
            value += position
        }
        while (true) {
            result[index] = value.toByte()
            val next = index + 1
            if (index == last) {
                // ISO_8859_1 maps each byte to one character, so the string length equals size.
                return String(result, Charsets.ISO_8859_1)
            }
            position++
            value += table!![position]
            index = next
        }
    }

    /**
     * Runs first in init so that methodName has a table before any decode call.
     */
    private fun initTables() {
        encodedBytes = byteArrayOf()
        encodedSeed = 196
    }
}
