/*
 * Builds a ScrollContainer of kind SESSION each time the object is called as a no-argument
 * function. createContainer decodes three strings with decode, then adds a set from ContainerSets
 * and a Dependencies value. decode adds an offset to each source char and replaces it with the
 * result of an (int, int) method found by reflection. It then rotates the array left by shift and,
 * when reverse is true, reverses it. Both loops use the same cache key for the method that moves
 * state forward, so whichever loop runs first fills the cache for both.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Singleton factory; each invoke builds a new container and changes the shared counters.
 */
object SessionInfoSupplier : () -> ScrollContainer {
    private var stateB: Int = 0
    private var cipherBytes: ByteArray? = null
    private var seedValue: Int = 0
    /**
     * Passed as the second argument of the per-character method for every char.
     */
    private var seedKey: Int = 0
    private var stateA: Int = 0
    private var decodeStateA: Int = 0
    private var decodeStateB: Int = 0

    init {
        // init0 runs first, so cipherBytes exists before anything else in init runs.
        init0()
        this.decodeStateA = 0
        this.decodeStateB = 1
        this.stateA = 0
        this.stateB = 1
        this.seedKey = -952213236
        // Control-flow counter; the even branch is part of the protection scheme
        val counter = this.stateA + 17
        this.stateB = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Decodes a protected string into out[0]: each char is shifted, transformed by a
    // reflectively resolved method, then the result is rotated and optionally reversed.
    private fun decode(shift: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
        val source: CharArray?
        if (encoded == null) {
            source = null
        } else {
            // On the first call decodeStateB is 1, so counter is 94 and decodeStateA becomes 94;
            // the even path then copies encoded.
            val counter = decodeStateB + 93
            decodeStateA = counter % 128
            if (counter % 2 != 0) {
                encoded.toCharArray()
                throw NullPointerException()
            }
            source = encoded.toCharArray()
        }
        val state = ShiftDecodeState()
        // result is sized by length, not by the source; if length is larger than the source,
        // source!![index] throws, and a null source fails unless length is 0.
        var result = CharArray(length)
        state.index = 0
        while (true) {
            val index = state.index
            if (index >= length) {
                break
            }
            state.current = source!![index]
            // The offset is added to the char code and toChar keeps the low 16 bits; for example,
            // 'A' (65) with offset 253 gives code 318.
            val c = (offset + state.current.code).toChar()
            result[index] = c
            val key = seedKey
            val charValue = try {
                var method = ClassResolver.methodCache.get(-1852852329)
                if (method == null) {
                    val convertQuartSecToDecDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                    val owner = ClassResolver.resolve(
                        44 - (if (convertQuartSecToDecDegrees > 0.0) 1 else if (convertQuartSecToDecDegrees == 0.0) 0 else -1),
                        ((if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 46745).toChar(),
                        Color.green(0) + 725
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    readName(0, 1, 0, name)
                    // The method takes two ints and is called with the shifted char's code and
                    // seedKey.
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    ClassResolver.methodCache.put(-1852852329, method)
                }
                (method as Method).invoke(null, c.code, key) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            result[index] = charValue
            // Only this call can change state.index inside the loop, so it is what moves the loop
            // forward.
            try {
                var method = ClassResolver.methodCache.get(1146700402)
                if (method == null) {
                    val classIndex = Color.argb(0, 0, 0, 0) + 40
                    val classChar = TextUtils.indexOf("", "", 0).toChar()
                    val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                    val owner = ClassResolver.resolve(
                        classIndex,
                        classChar,
                        476 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    readName(0, 0, 0, name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ClassResolver.methodCache.put(1146700402, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by shift: with length 5 and shift 2, "abcde" becomes "cdeab". A shift
        // larger than length makes arraycopy throw, and a shift of 0 or less skips the rotation.
        if (shift > 0) {
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        // Fills reversed with reversed[i] = result[length - 1 - i]; for example, "cdeab" becomes
        // "baedc".
        if (reverse) {
            val counter = decodeStateA + 15
            decodeStateB = counter % 128
            val reversed = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    val next = decodeStateA + 99
                    decodeStateB = next % 128
                    result = reversed
                    break
                }
                reversed[index] = result[length - index - 1]
                try {
                    // This is the key the main loop used, so the method is already cached whenever
                    // that loop ran at least once.
                    var method = ClassResolver.methodCache.get(1146700402)
                    if (method == null) {
                        val owner = ClassResolver.resolve(
                            40 - (android.os.Process.myPid() shr 22),
                            (ViewConfiguration.getEdgeSlop() shr 16).toChar(),
                            475 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        readName(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ClassResolver.methodCache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        out[0] = String(result)
    }

    /**
     * On the first call stateA is 0, so counter is 125 (odd) and createContainer runs. It sets
     * stateA to 120, and next is 171, which leaves stateB at 43.
     */
    override fun invoke(): ScrollContainer {
        val counter = this.stateA + 125
        this.stateB = counter % 128
        if (counter % 2 != 0) {
            val container = createContainer()
            val next = this.stateA + 51
            this.stateB = next % 128
            return container
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ScrollContainer {
        // Each argument is a base number plus a platform value shifted right; when that value is
        // below 65536, the shift gives 0, so shift is 1 and offset is 253.
        val shift = (ViewConfiguration.getLongPressTimeout() shr 16) + 1
        val offset = (ViewConfiguration.getEdgeSlop() shr 16) + 253
        val elapsedRealtime = SystemClock.elapsedRealtime()
        // elapsedRealtime is positive after boot, so the sign is 1 and length is 2.
        val length = 3 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1)
        val out = arrayOfNulls<Any>(1)
        decode(shift, offset, true, "", length, out)
        val s = (out[0] as String).intern()
        // If the thread id is below 2^22, shift1 is 12; Color.green(0) is 0, so offset1 is 297.
        val shift1 = (android.os.Process.myTid() shr 22) + 12
        val offset1 = 297 - Color.green(0)
        // resolveOpacity with two equal arguments returns that value, here 0, so length1 is 30.
        val length1 = 30 - Drawable.resolveOpacity(0, 0)
        val out1 = arrayOfNulls<Any>(1)
        decode(shift1, offset1, true,
            "",
            length1, out1)
        val s1 = (out1[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val setOfLong = ContainerSets.call(arrayOf<Any?>(), -813810027, 813810032, System.currentTimeMillis().toInt()) as Set<Long>
        val dragKey1 = Dependencies(DependencyScope.DEFAULT, 1)
        val kind = ContainerKind.SESSION
        val shift2 = (ViewConfiguration.getScrollBarSize() shr 8) + 84
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction of 0 is 0.0, so offset2 is 293; a positive CPU time then makes length2
        // equal to 85.
        val offset2 = 293 - (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1)
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val length2 = 86 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
        val out2 = arrayOfNulls<Any>(1)
        decode(shift2, offset2, true,
            "",
            length2, out2)
        val s2 = (out2[0] as String).intern()
        val container = ScrollContainer(s, s1, setOfLong, dragKey1, kind, s2)
        val counter = this.stateB + 123
        this.stateA = counter % 128
        return container
    }

    // Builds a reflective method name from cipherBytes
    private fun readName(count: Int, base: Short, start: Int, out: Array<Any?>) {
        // With count 0, length is 1, so the single byte is 109 - base; decode passes base 1 and
        // base 0, which gives two different one-byte names.
        val length = count * 4 + 1
        var value = 109 - base
        val bytes = cipherBytes
        var position = start * 4 + 4
        val result = ByteArray(length)
        val last = length - 1
        var index = 0
        if (bytes == null) {
            // When bytes is null, the start value is negated and offset by position; a name longer
            // than one byte would then fail at bytes!!.
            value = -value + position
            position++
        }
        while (true) {
            result[index] = value.toByte()
            if (index == last) {
                out[0] = java.lang.String(result, 0).toString()
                return
            }
            val b = bytes!![position]
            index++
            value = -b + value
            position++
        }
    }

    /**
     * Called first from init; it sets cipherBytes to an empty array, so readName can only return
     * one-byte names.
     */
    private fun init0() {
        cipherBytes = byteArrayOf()
        seedValue = 220
    }
}
