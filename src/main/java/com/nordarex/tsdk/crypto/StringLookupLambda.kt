/*
 * Builds a ScrollContainer from three strings decoded at runtime, a key set returned by
 * KeySetProvider.dispatch, and fixed Dependencies and RendererOption values. invoke delegates to
 * createRenderer, which calls decodeString three times. decodeString maps each character through
 * two methods that are looked up by reflection and cached in ReflectCache.methodCache, and it gets
 * the names of those methods from decodeText. The object keeps mutable counters and the seed
 * across all calls without synchronization. init must fill encodedData and seed before any decode
 * call reads them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object StringLookupLambda : () -> ScrollContainer {

    private var encodedData: ByteArray? = null
    private var encodedSize: Int = 0
    /**
     * This value is passed as the second argument to the reflective char-mapping method for every
     * decoded character.
     */
    private var seed: Int = 0

    // Counters that only drive the control-flow checks below.
    private var index: Int = 0
    private var step: Int = 0
    private var stateA: Int = 0
    private var stateB: Int = 0

    /**
     * initEncoded and initSeed run here, before any decode call can read encodedData or seed. At
     * the end stateA = (1 + 19) % 128 = 20.
     */
    init {
        initEncoded()
        index = 0
        step = 1
        stateA = 0
        stateB = 1
        initSeed()
        stateA = ((stateB) + 19) % 128
    }

    /**
     * After init, stateB is 1, so check = 18. That is even, so the renderer is returned and stateB
     * becomes (18 + 123) % 128 = 13. The next call gets check = 30, which is again even.
     */
    override fun invoke(): ScrollContainer {
        val check = stateB + 17
        stateA = check % 128
        if (check % 2 == 0) {
            val renderer = createRenderer()
            stateB = (stateA + 123) % 128
            return renderer
        }
        createRenderer()
        throw NullPointerException()
    }

    /**
     * The decode arguments come from platform calls with fixed results. TextUtils.lastIndexOf on
     * "" gives -1, so shift is 2. Color.argb(0, 0, 0, 0) is 0, so offset is 134. The length is 5
     * minus the sign of the maximum volume.
     */
    fun createRenderer(): ScrollContainer {
        val maxVolume = AudioTrack.getMaxVolume()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(
            1 - TextUtils.lastIndexOf("", '0', 0, 0),
            134 - Color.argb(0, 0, 0, 0),
            true,
            "",
            5 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
            firstOut,
        )
        // Each decoded string is interned before it is passed to the ScrollContainer constructor.
        val firstText = (firstOut[0] as String).intern()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(
            3 - TextUtils.indexOf("", ""),
            173 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
            true,
            "",
            31 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
            secondOut,
        )
        val secondText = (secondOut[0] as String).intern()
        // The result is cast to Set<*>. A non-Set result throws ClassCastException here.
        val keys = KeySetProvider.dispatch(
            emptyArray<Any?>(),
            -462593472,
            462593480,
            System.currentTimeMillis().toInt(),
        ) as Set<*>
        val dependencies = Dependencies(DependencySource.DEFAULT, 2)
        val option = RendererOption.DEFAULT
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(
            64 - TextUtils.indexOf("", '0', 0),
            Color.rgb(0, 0, 0) + 16777390,
            true,
            "",
            TextUtils.indexOf("", '0', 0, 0) + 66,
            thirdOut,
        )
        val thirdText = (thirdOut[0] as String).intern()
        // The constructor receives the arguments in this order: first text, second text, keys,
        // dependencies, option, third text.
        val renderer = ScrollContainer(firstText, secondText, keys, dependencies, option, thirdText)
        val check = stateB + 5
        stateA = check % 128
        if (check % 2 == 0) {
            return renderer
        }
        throw NullPointerException()
    }

    private fun initSeed() {
        seed = -952213113
    }

    // Decodes an encoded string into out[0]: each char is offset and mapped through a
    // reflectively loaded method, then the result is optionally rotated and reversed.
    private fun decodeString(
        shift: Int,
        offset: Int,
        reverse: Boolean,
        source: String?,
        length: Int,
        out: Array<Any?>,
    ) {
        // Nothing in the main loop increments listener.index. The loop depends on the second
        // reflective method, which receives the DecodeState twice, to advance it. Each char is
        // offset + source char, and then it is replaced by the first method's result for (code,
        // seed).
        index = (step + 1) % 128
        val chars = source?.toCharArray()
        val listener = DecodeState()

        var buffer = CharArray(length)
        listener.index = 0

        index = (step + 3) % 128
        while (listener.index < length) {
            val position = listener.index
            listener.current = chars!![position]
            val char = (offset + listener.current.code).toChar()
            buffer[position] = char
            val intAsChar = seed
            buffer[position] = try {
                val cache = ReflectCache.methodCache
                // The cache is keyed by a constant. On the first miss the class is loaded and the
                // method name is built by decodeText. Later characters and later calls reuse the
                // stored Method.
                var method = cache[-1852852329]
                if (method == null) {
                    val target = ReflectCache.loadClass(
                        MotionEvent.axisFromString("") + 45,
                        (46746 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 725,
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeText(first.toInt(), second.toInt(), (second + 1).toByte(), nameOut)
                    method = target.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                    )
                    cache[-1852852329] = method
                }
                (method as Method).invoke(null, char.code, intAsChar) as Char
            } catch (t: Throwable) {
                // Method.invoke wraps failures in InvocationTargetException. Rethrowing the cause
                // lets callers see the original exception.
                throw t.cause ?: t
            }
            try {
                val cache = ReflectCache.methodCache
                var method = cache[1146700402]
                if (method == null) {
                    val uptimeMillis = SystemClock.uptimeMillis()
                    val target = ReflectCache.loadClass(
                        41 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                        (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                        474 - KeyEvent.getModifierMetaStateMask().toByte(),
                    ) as Class<*>
                    val first: Byte = -1
                    val second = (first + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeText(first.toInt(), second.toInt(), second, nameOut)
                    method = target.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, listener, listener)
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
        }
        // This rotates the buffer left by shift. For length 5 and shift 2, "abcde" is copied to
        // buffer2. The first two chars go to the last two slots, and chars 2–4 go to the front,
        // which gives "cdeab". A shift larger than length makes arraycopy throw.
        if (shift > 0) {
            listener.shift = shift
            val buffer2 = CharArray(length)
            System.arraycopy(buffer, 0, buffer2, 0, length)
            val sourceRangeLength = listener.shift
            System.arraycopy(buffer2, 0, buffer, length - sourceRangeLength, sourceRangeLength)
            val sourceRangeStart = listener.shift
            System.arraycopy(buffer2, sourceRangeStart, buffer, 0, length - sourceRangeStart)
        }
        // This reverses the buffer: position p takes buffer[length - p - 1]. Again, only the
        // reflective call advances listener.index.
        if (reverse) {
            val charArray = CharArray(length)
            listener.index = 0
            while (listener.index < length) {
                val position = listener.index
                index = (step + 47) % 128
                charArray[position] = buffer[length - position - 1]
                try {
                    val cache = ReflectCache.methodCache
                    var method = cache[1146700402]
                    if (method == null) {
                        val target = ReflectCache.loadClass(
                            39 - TextUtils.indexOf("", '0', 0),
                            Color.blue(0).toChar(),
                            (ViewConfiguration.getTapTimeout() shr 16) + 475,
                        ) as Class<*>
                        val first: Byte = -1
                        val second = (first + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeText(first.toInt(), second.toInt(), second, nameOut)
                        method = target.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    (method as Method).invoke(null, listener, listener)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // The reversed copy replaces buffer, so the string is built from the rotated and
            // reversed chars.
            buffer = charArray
        }

        val text = String(buffer)
        val check = index + 111
        step = check % 128
        if (check % 2 == 0) {
            65 / 0
        }
        // out[0] is written only after rotation and reversal finish. A failure earlier in the
        // method leaves it null.
        out[0] = text
    }

    // Builds a reflective method name from the encoded bytes into out[0].
    private fun decodeText(start: Int, sizeArg: Int, delta: Byte, out: Array<Any?>) {
        var position: Int = start + 4
        val byteTotal = 1 - sizeArg * 2
        var value = 109 - delta
        val localEncodedData: ByteArray? = encodedData
        val values = ByteArray(byteTotal)
        val last = byteTotal - 1

        var i = 0
        // When encodedData is null the starting value is shifted by the position. Otherwise the
        // value is taken straight from delta.
        if (localEncodedData == null) {
            value = position + value
        }

        while (true) {
            position++
            values[i] = value.toByte()
            if (i == last) {
                // ISO_8859_1 maps each byte to exactly one char in 0–255. Negative bytes therefore
                // become chars 128–255.
                out[0] = String(values, Charsets.ISO_8859_1)
                return
            }
            value += localEncodedData!![position]
            i++
        }
    }

    /**
     * initEncoded is called first in init, so encodedData is set before decodeText reads it.
     */
    private fun initEncoded() {
        encodedData = byteArrayOf()
        encodedSize = 22
    }
}
