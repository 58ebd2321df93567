/*
 * Supplies ScrollContainer instances through a no-argument function object whose invoke delegates
 * to build. build decodes three strings with decode (an id, a name and a viewport hint) and
 * resolves a trait set through TraitProvider. It passes these, with default dependencies and mode,
 * to the ScrollContainer constructor. decode turns each character through two methods looked up by
 * reflection and cached in ReflectionCache.methodCache, whose names come from decodeName. The init
 * block must run initTables and initDecodeKey before any decode, because decodeName reads
 * nameTable and each transform call passes decodeKey.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

object ContainerFactory77 : () -> ScrollContainer {
    /**
     * Byte deltas that decodeName adds to a running value, one per byte after the first;
     * initTables sets it before any name is built.
     */
    private var nameTable: ByteArray? = null
    private var keySeed = 0
    /**
     * Passed as the second argument to the reflective transform for each decoded character; set
     * once by initDecodeKey during init.
     */
    private var decodeKey = 0
    /**
     * These four counters are reduced modulo 128 on update and are shared by every call on this
     * object, so concurrent callers interleave their updates.
     */
    private var decodeState = 0
    private var decodeStep = 0
    private var invokeState = 0
    private var invokeStep = 0

    /**
     * initTables runs first so that nameTable is set before any decodeName call made through
     * decode.
     */
    init {
        initTables()
        decodeState = 0
        decodeStep = 1
        invokeState = 0
        invokeStep = 1
        initDecodeKey()
        // With invokeStep just set to 1, check is 30, so invokeState becomes 30 and the odd test
        // is false.
        val check = invokeStep + 29
        invokeState = check % 128
        if (check % 2 != 0) {
            @Suppress("DIVISION_BY_ZERO", "UNUSED_VARIABLE")
            val unused = 84 / 0
        }
    }

    /**
     * Decodes [encoded] into [out] by offsetting each character, passing it through a
     * reflectively resolved transform, then optionally rotating by [shift] and reversing.
     */
    private fun decode(shift: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
        // The result is returned through out[0] rather than as a return value.
        var counter = decodeState
        val next = counter + 85
        decodeStep = next % 128
        val source: CharArray?
        if (encoded != null) {
            counter += 121
            decodeStep = counter % 128
            source = encoded.toCharArray()
        } else {
            source = null
        }
        // The state object carries index, current and shift between this loop and the reflective
        // advance method. The loop never increments state.index itself, so progress depends on
        // that call.
        val state = DecoderState()
        var result = CharArray(length)
        state.index = 0
        var failure: Throwable? = null
        decoding@ while (true) {
            val index = state.index
            // Once all characters are written, the result is rotated left by shift: with length 5
            // and shift 2, c0..c4 becomes c2 c3 c4 c0 c1. A shift larger than length makes
            // arraycopy throw IndexOutOfBoundsException.
            if (index >= length) {
                if (shift > 0) {
                    state.shift = shift
                    val copy = CharArray(length)
                    System.arraycopy(result, 0, copy, 0, length)
                    val rotateBy = state.shift
                    System.arraycopy(copy, 0, result, length - rotateBy, rotateBy)
                    val rest = state.shift
                    System.arraycopy(copy, rest, result, 0, length - rest)
                }
                // Reversal writes result[length - 1 - position] into position, stepping with the
                // same cached advance method as the main loop.
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (true) {
                        val position = state.index
                        if (position >= length) {
                            result = reversed
                            break
                        }
                        reversed[position] = result[length - position - 1]
                        try {
                            val cache = ReflectionCache.methodCache
                            // The method is resolved on first use and then reused from the cache
                            // under this key, which the main loop shares.
                            var advance = cache[1146700402]
                            if (advance == null) {
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val owner = ReflectionCache.loadClass(
                                    40 - ((Process.getThreadPriority(0) + 20) shr 6),
                                    TextUtils.getTrimmedLength("").toChar(),
                                    (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 474
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                // Base 0 selects the same method name that the main loop resolves
                                // for advancing.
                                decodeName(0, 0, 0, names)
                                advance = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                cache[1146700402] = advance
                            }
                            (advance as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            failure = e
                            break@decoding
                        }
                    }
                }
                out[0] = String(result)
                return
            }
            // Each step offsets the character code, then replaces it with the transform result;
            // with offset 113 and code 10, raw is 123 before the transform.
            state.current = source!![index]
            val raw = (offset + state.current.code).toChar()
            result[index] = raw
            val key = decodeKey
            val transformed = try {
                val cache = ReflectionCache.methodCache
                // The transform takes two ints, the raw code and decodeKey, and returns a Char;
                // its name comes from decodeName with base 1.
                var transform = cache[-1852852329]
                if (transform == null) {
                    val nanos = SystemClock.elapsedRealtimeNanos()
                    val owner = ReflectionCache.loadClass(
                        TextUtils.indexOf("", '0', 0, 0) + 45,
                        (46747 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)).toChar(),
                        View.combineMeasuredStates(0, 0) + 725
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 1, names)
                    val methodName = names[0] as String
                    val paramTypes = arrayOf<Class<*>>(Integer.TYPE, Integer.TYPE)
                    transform = owner.getMethod(methodName, *paramTypes)
                    cache[-1852852329] = transform
                }
                (transform as Method).invoke(null, raw.code, key) as Char
            } catch (e: Throwable) {
                // Any failure is recorded, and the break leaves the decoding loop so the exception
                // is rethrown below.
                failure = e
                break
            }
            result[index] = transformed
            try {
                val cache = ReflectionCache.methodCache
                var advance = cache[1146700402]
                if (advance == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val threadTime = SystemClock.currentThreadTimeMillis()
                    val owner = ReflectionCache.loadClass(
                        41 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1),
                        (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                        View.MeasureSpec.getSize(0) + 475
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, names)
                    advance = owner.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                failure = e
                break
            }
        }
        // Every path that exits the loop without returning has set failure, so the non-null
        // assertion holds. The cause is thrown when present, so a wrapped
        // InvocationTargetException surfaces as the original exception.
        val error = failure!!
        val cause = error.cause
        if (cause != null) {
            throw cause
        }
        throw error
    }

    override fun invoke(): ScrollContainer {
        // Counter updates surround the build call and do not change the container that build
        // returns.
        val first = invokeState + 67
        invokeStep = first % 128
        val container = build()
        val second = invokeStep + 105
        invokeState = second % 128
        if (second % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    fun build(): ScrollContainer {
        val scrollFriction = ViewConfiguration.getScrollFriction()
        // With positive scroll friction, idShift is 2; a positive CPU time gives idOffset 112; and
        // a positive zoom timeout gives idLength 4.
        val idShift = 3 - (if (scrollFriction > 0f) 1 else if (scrollFriction == 0f) 0 else -1)
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val idOffset = 113 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val idLength = 5 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
        val idOut = arrayOfNulls<Any>(1)
        decode(idShift, idOffset, false, "", idLength, idOut)
        // Each decoded string is interned before it is passed to the constructor.
        val id = (idOut[0] as String).intern()

        // nameShift is 23, since Color.blue(0) is 0; nameOffset is 155 for a positive action-key
        // timeout; and nameLength is 29.
        val nameShift = Color.blue(0) + 23
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val nameOffset = (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 154
        val nameLength = TextUtils.getTrimmedLength("") + 29
        val nameOut = arrayOfNulls<Any>(1)
        decode(nameShift, nameOffset, false,
            "",
            nameLength, nameOut)
        val name = (nameOut[0] as String).intern()

        @Suppress("UNUSED_VARIABLE")
        val provider = TraitProvider
        @Suppress("UNCHECKED_CAST")
        val traits = TraitProvider.resolve(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<String>
        val deps = Dependencies(DependencyProvider.DEFAULT, 1)
        val mode = ContainerMode.DEFAULT

        val elapsedCpuTime1 = Process.getElapsedCpuTime()
        // A positive CPU time gives hintShift 86. hintOffset is 148 minus the packed position type
        // of 0, and hintLength is 126 for any scroll delay below 65536, since the shift discards
        // the low 16 bits.
        val hintShift = 87 - (if (elapsedCpuTime1 < 0L) -1 else if (elapsedCpuTime1 == 0L) 0 else 1)
        val hintOffset = 148 - ExpandableListView.getPackedPositionType(0L)
        val hintLength = 126 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
        val hintOut = arrayOfNulls<Any>(1)
        decode(hintShift, hintOffset, false,
            "",
            hintLength, hintOut)
        val viewportHint = (hintOut[0] as String).intern()

        val created = ScrollContainer(id, name, traits, deps, mode, viewportHint)
        val step = invokeStep + 41
        invokeState = step % 128
        return created
    }

    private fun initDecodeKey() {
        decodeKey = -952212995
    }

    /** Builds a method name from the byte deltas in [nameTable]. */
    private fun decodeName(count: Int, start: Short, base: Byte, out: Array<Any?>) {
        val table = nameTable
        // Three table bytes are consumed per unit of count: count 0 gives size 1, so the loop
        // writes the single value 109 minus base and returns before reading the table.
        var position = start * 3 + 4
        val size = count * 3 + 1
        var value = 109 - base
        val bytes = ByteArray(size)
        var written = -1
        val last = size - 1
        // When the table is absent, the start position and the first value are both shifted, the
        // value by last.
        if (table == null) {
            position++
            value = last + value
        }
        while (true) {
            written++
            bytes[written] = value.toByte()
            if (written == last) {
                @Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN")
                out[0] = java.lang.String(bytes, 0).toString()
                return
            }
            val delta = table!![position]
            position++
            value += delta
        }
    }

    private fun initTables() {
        // The key seed and name table are assigned together here, before initDecodeKey runs in
        // init.
        nameTable = byteArrayOf()
        keySeed = 114
    }
}
