/*
 * Builds a ScrollContainer on each invoke, passing it three strings decoded by decodeString plus
 * values taken from Timing, Presets and Defaults. decodeString adds an offset to each char and
 * then maps it through a method found by reflection, whose name decodeName builds from
 * encodedData; the text can then be rotated and reversed. Resolved methods are stored in
 * TextScaleHelper.methodCache, so class resolution and name building happen only when the cache
 * has no entry for a key. The counters are shared mutable state in this object, and the parity of
 * each update picks between returning and throwing.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Lambda that builds a [ScrollContainer]; its strings are decoded at run time
 * through reflectively resolved helper methods.
 */
internal object ContainerFactory97 : () -> Any {

    /**
     * Byte source read by decodeName; initEncodedData sets it to an empty array, and a null value
     * takes a separate start path in decodeName.
     */
    private var encodedData: ByteArray? = null
    /**
     * Only its lowest bit is read, as the low byte passed to decodeName; initEncodedData sets it
     * to 127.
     */
    private var seed = 0
    /**
     * Passed as the second argument of every per-char mapping call in decodeString.
     */
    private var keyConstant: Int = 0

    // Branch counters: the parity of each step picks the path that is taken.
    private var decodeCounter = 0
    /**
     * Starts at 1, so the first decodeString call computes 1 + 75 = 76, an even value that passes
     * its entry check.
     */
    private var loopCounter = 1
    /**
     * Stays even: it starts at 0 and createContainer sets it to an odd invokeCounter plus 35,
     * modulo 128.
     */
    private var createCounter = 0
    private var invokeCounter = 1

    /**
     * The key and byte source are set before any decoding can run; invokeCounter then becomes 33.
     */
    init {
        initEncodedData()
        initKey()
        val start = createCounter + 33
        invokeCounter = start % 128
    }

    /**
     * createCounter is even, so entry and exit are odd and the container is returned; with
     * createCounter 0, entry is 103, createContainer moves createCounter to (103 + 35) % 128 = 10,
     * and exit is 95.
     */
    override operator fun invoke(): Any {
        val entry = createCounter + 103
        invokeCounter = entry % 128
        if (entry % 2 != 0) {
            val container = createContainer()
            val exit = createCounter + 85
            invokeCounter = exit % 128
            if (exit % 2 != 0) {
                return container
            }
            throw NullPointerException()
        }
        createContainer()
        throw NullPointerException()
    }

    /**
     * Each of the three strings gets a shift, offset and length derived from platform calls, and
     * each is interned, so equal strings share one pooled instance.
     */
    fun createContainer(): ScrollContainer {
        val maxVolume = AudioTrack.getMaxVolume()
        // Maps the sign of the volume to 1, 0 or -1; a positive value makes decodeString rotate
        // the text left by one char.
        val firstShift = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
        val groupPosition = ExpandableListView.getPackedPositionForGroup(0)
        val firstOffset = 215 - (if (groupPosition < 0L) -1 else if (groupPosition == 0L) 0 else 1)
        val firstLength = 2 - View.combineMeasuredStates(0, 0)
        val firstOut = arrayOfNulls<Any>(1)
        // true asks for the text to be reversed after rotation; the result comes back in
        // firstOut[0].
        decodeString(firstShift, firstOffset, true, "", firstLength, firstOut)
        val servicesKey: String = (firstOut[0] as String).intern()

        val secondShift = TextUtils.lastIndexOf("", '0', 0) + 4
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val secondOffset = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 221
        val secondLength = 5 - View.MeasureSpec.getSize(0)
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondShift, secondOffset, true, "", secondLength, secondOut)
        val orchestratorFullClassName: String = (secondOut[0] as String).intern()

        // The result is cast to Set<*>, so a result of any other type throws ClassCastException
        // here.
        val validationDurationMs = Timing.compute(
            arrayOfNulls<Any>(0),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt(),
        ) as Set<*>

        val animation: ScrollAnimation = ScrollAnimation(Presets.durationValue, 0, 250)
        val onFocusChangedAction = Defaults.listener

        val thirdShift = View.MeasureSpec.getSize(0) + 10
        val thirdOffset = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 242
        val thirdLength = 156 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
        val thirdOut = arrayOfNulls<Any>(1)
        // false leaves this string unreversed, so only the offset, mapping and rotation apply.
        decodeString(thirdShift, thirdOffset, false, "", thirdLength, thirdOut)
        val onRequestFocusInDescendantsAction: String = (thirdOut[0] as String).intern()

        // The seventh constructor argument keeps its default value.
        val container = ScrollContainer(
            servicesKey,
            orchestratorFullClassName,
            validationDurationMs,
            animation,
            onFocusChangedAction,
            onRequestFocusInDescendantsAction,
        )
        // invokeCounter is odd at this point, which keeps createCounter even for the parity checks
        // in invoke.
        val next = invokeCounter + 35
        createCounter = next % 128
        return container
    }

    /*
     * Decodes [encoded] into [out] (index 0): every char is offset and then replaced
     * through a reflectively resolved method; the result may be rotated and reversed.
     */
    private fun decodeString(shift: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
        // loopCounter only ever receives odd values (an even decodeCounter plus 65 or 107), so
        // start is even and decoding goes on.
        val start = loopCounter + 75
        decodeCounter = start % 128
        if (start % 2 != 0) {
            throw NullPointerException()
        }
        // encoded must be non-null and hold at least length chars, or the !! or the array index
        // below throws.
        val chars = encoded?.toCharArray()
        // state carries the index, the current char and the shift between this method and the
        // reflective advance calls.
        val state = DecodeState()
        var decoded = CharArray(length)
        state.index = 0
        // The loop never increments state.index itself; it relies on the advance method, invoked
        // with state at the end of each pass, to move the index.
        while (state.index < length) {
            val index = state.index
            state.current = chars!![index]
            // Adds offset to the char code, so offset 3 on 'a' (97) gives 100; toChar keeps the
            // low 16 bits.
            val shifted = (offset + state.current.code).toChar()
            // Stored first and then overwritten by the char that the reflective mapping call
            // returns.
            decoded[index] = shifted
            val key = keyConstant
            try {
                val methodCache = TextScaleHelper.methodCache
                val args = arrayOf<Any?>(shifted.code, key)
                var method = methodCache[-1852852329]
                if (method == null) {
                    val packedChild = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = TextScaleHelper.resolveClass(
                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 44,
                        (46745 - (if (packedChild < 0L) -1 else if (packedChild == 0L) 0 else 1)).toChar(),
                        725 - TextUtils.indexOf("", ""),
                    ) as Class<*>
                    // seed is 127, so nameLow is 1 and nameHigh is 0, which makes decodeName build
                    // a one-char name.
                    val nameLow = (seed and 1).toByte()
                    val nameHigh = (nameLow - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameLow, nameHigh.toShort(), nameHigh, name)
                    method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                    methodCache[-1852852329] = method
                }
                // Called statically with the shifted code and keyConstant; a result that is not a
                // Char makes the cast throw.
                decoded[index] = (method as Method).invoke(null, *args) as Char

                var advance = methodCache[1146700402]
                if (advance == null) {
                    val uptime = SystemClock.uptimeMillis()
                    val owner = TextScaleHelper.resolveClass(
                        40 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 474,
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    // With every argument zero, decodeName gives one char taken from its starting
                    // total and reads no data bytes.
                    decodeName(0, 0, 0, name)
                    advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    methodCache[1146700402] = advance
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException; rethrowing the cause
                // surfaces the underlying exception, or the throwable itself when it has no cause.
                throw e.cause ?: e
            }
            val next = decodeCounter + 65
            loopCounter = next % 128
        }
        // Left rotation by shift, so 'abcde' with shift 2 becomes 'cdeab'; a shift larger than
        // length makes arraycopy throw.
        if (shift > 0) {
            state.shift = shift
            // The copy is needed because both arraycopy calls write into decoded while they read
            // the chars as they were before rotation.
            val copy = CharArray(length)
            System.arraycopy(decoded, 0, copy, 0, length)
            System.arraycopy(copy, 0, decoded, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, decoded, 0, length - state.shift)
        }
        // Reverses the rotated text, so 'cdeab' becomes 'baedc'; the index again moves only
        // through the reflective advance call.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            var guard = loopCounter + 27
            while (true) {
                decodeCounter = guard % 128
                val index = state.index
                if (index >= length) {
                    break
                }
                val inner = decodeCounter + 107
                loopCounter = inner % 128
                reversed[index] = decoded[length - index - 1]
                try {
                    val methodCache = TextScaleHelper.methodCache
                    var advance = methodCache[1146700402]
                    if (advance == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val owner = TextScaleHelper.resolveClass(
                            40 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) - 1).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 475,
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, name)
                        advance = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[1146700402] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                guard = loopCounter + 25
            }
            decoded = reversed
        }
        val text = String(decoded)
        val end = loopCounter + 107
        decodeCounter = end % 128
        // Callers pass a one-element array and cast out[0] to String.
        out[0] = text
    }

    /*
     * Builds a short name from [encodedData]: each byte adds its value to a running
     * total that starts at 109 - [low].
     */
    private fun decodeName(low: Byte, high: Short, lengthByte: Byte, out: Array<Any?>) {
        // Reading starts at 4 - high * 3, so a high of 0 starts at byte 4 of the data.
        var position = 4 - high * 3
        // The length is always 2 * lengthByte + 1: 0 gives 1 and 2 gives 5.
        val length = lengthByte * 2 + 1
        // Each later byte adds the next data byte to this running total, and toByte keeps its low
        // eight bits when it is stored.
        var value = 109 - low
        val data = encodedData
        val bytes = ByteArray(length)
        var count = 0
        // Without data, the starting total becomes the read position plus the length, and the
        // position moves one ahead.
        if (data == null) {
            val first = position
            position++
            value = first + length
        }
        while (true) {
            val next = count + 1
            bytes[count] = value.toByte()
            // The loop stops after length bytes, so it reads length - 1 data bytes, and none when
            // length is 1.
            if (next == length) {
                // Each byte becomes the char with the same low eight bits and a zero high byte.
                out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val delta = data!![position]
            position++
            value += delta
            count = next
        }
    }

    private fun initKey() {
        keyConstant = -952213168
    }

    private fun initEncodedData() {
        // An empty array holds no data bytes, so only names of one char can be built from it.
        encodedData = byteArrayOf()
        seed = 127
    }
}
