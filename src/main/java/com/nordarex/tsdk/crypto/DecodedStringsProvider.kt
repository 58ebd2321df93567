/*
 * Builds a ComponentDescriptor from three strings decoded at run time, a set of entries fetched
 * from DescriptorRegistry, and fixed attribute and mode values. Each string passes through
 * decodeString, which shifts every char by an offset, maps it through a method found by
 * reflection, then may rotate and reverse the result. The reflected methods are looked up once and
 * kept in ReflectionCache. The init block must run first, because it sets the empty decodeKey and
 * the state value that every char mapping receives. Parity counters shared by invoke and
 * createDescriptor choose between returning and throwing.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

/**
 * Extending Lambda and Function0 lets this singleton be passed wherever a no-argument function
 * returning a ComponentDescriptor is expected, and each call builds a new descriptor.
 */
internal object DecodedStringsProvider : Lambda<ComponentDescriptor>(0), Function0<ComponentDescriptor> {
    /**
     * initDecodeKey sets this to an empty array, and decodeBytes reads it only when asked for more
     * than one byte.
     */
    private var decodeKey: ByteArray? = null
    private var decodeOffset = 0
    /**
     * This is passed as the second int to the reflected char mapping for every char, so initState
     * must set it before any decode.
     */
    private var state = 0

    // Counters advanced on every step; their parity decides the opaque branches below
    private var decodeTick = 0
    private var decodeTock = 0
    private var invokeTick = 0
    private var invokeTock = 0

    /**
     * invokeTock starts odd here, so the step below is 1 + 41 = 42, which is even. That leaves
     * invokeTick at 42 and skips the throw.
     */
    init {
        initDecodeKey()
        decodeTick = 0
        decodeTock = 1
        invokeTick = 0
        invokeTock = 1
        initState()
        val step = invokeTock + 41
        invokeTick = step % 128
        if (step % 2 != 0) {
            throw NullPointerException()
        }
    }

    @JvmStatic
    fun initState() {
        state = -952213152
    }

    @JvmStatic
    private fun decodeBytes(seed: Short, start: Byte, lengthKey: Byte, out: Array<Any?>) {
        // Every call in this object passes seed 0, so keyIndex starts at 3.
        var keyIndex = 3 - seed * 3
        val key = decodeKey
        var value = start + 108
        // The length is 1 - 4 * lengthKey, and every call here passes lengthKey 0, which gives a
        // one-byte result.
        val length = 1 - lengthKey * 4
        val bytes = ByteArray(length)
        val last = length - 1
        var position: Int
        // With a null key, the first byte comes from keyIndex minus last instead of from start +
        // 108.
        if (key == null) {
            value = keyIndex + -last
            position = 0
        } else {
            position = 0
        }
        // When length is 1, last is 0, so the first pass stores the byte and returns before the
        // key is indexed. Longer results subtract one key byte for each further position.
        while (true) {
            bytes[position] = value.toByte()
            keyIndex++
            if (position == last) {
                // Each byte becomes one char in the range 0..255
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            position++
            value += -key!![keyIndex]
        }
    }

    @JvmStatic
    private fun decodeString(rotation: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
        val source = encoded?.toCharArray()
        val decoder = DecoderState()
        var result = CharArray(length)
        decoder.index = 0

        // Each pass reads one source char and adds offset to it. It hands the sum and state to a
        // reflected method and stores the char that method returns in place of the shifted one.
        while (decoder.index < length) {
            val index = decoder.index
            val step = decodeTick + 65
            decodeTock = step % 128
            decoder.currentChar = source!![index]
            val shifted = (offset + decoder.currentChar.code).toChar()
            result[index] = shifted
            val decoded: Char
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = state
                args[0] = shifted.code
                // The Method is cached under a fixed key, so the class load and name decode below
                // run only on the first use.
                var method = ReflectionCache.methods[-1852852329]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        44 - (ViewConfiguration.getLongPressTimeout() shr 16),
                        (46745 - MotionEvent.axisFromString("")).toChar(),
                        (ViewConfiguration.getScrollDefaultDelay() shr 16) + 725
                    ) as Class<*>
                    val seed: Byte = 0
                    val start: Byte = seed
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(seed.toShort(), start, start, name)
                    method = owner.getMethod(name[0] as String, Integer.TYPE, Integer.TYPE)
                    ReflectionCache.methods[-1852852329] = method
                }
                decoded = (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException, and rethrowing the cause
                // lets the mapped method's own exception reach the caller.
                throw e.cause ?: e
            }
            result[index] = decoded
            // Advances the decoder to the next position
            try {
                val args = arrayOfNulls<Any>(2)
                args[1] = decoder
                args[0] = decoder
                var method = ReflectionCache.methods[1146700402]
                if (method == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.loadClass(
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 40,
                        (-1 - ExpandableListView.getPackedPositionChild(0L)).toChar(),
                        474 - TextUtils.lastIndexOf("", '0')
                    ) as Class<*>
                    val seed: Byte = 0
                    val start = (seed + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeBytes(seed.toShort(), start, (start - 1).toByte(), name)
                    method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methods[1146700402] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val next = decodeTick + 67
            decodeTock = next % 128
        }

        // This rotates the chars left by rotation, so the first rotation chars move to the end.
        // For example, "abcde" with rotation 2 becomes "cdeab". The rotation must not exceed
        // length, or arraycopy throws.
        if (rotation > 0) {
            decoder.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - decoder.rotation, decoder.rotation)
            System.arraycopy(copy, decoder.rotation, result, 0, length - decoder.rotation)
        }

        // This writes result back to front, so "abc" becomes "cba". The loop has no counter of its
        // own and stops only once the reflected call has moved decoder.index up to length.
        if (reverse) {
            val step = decodeTock + 33
            decodeTick = step % 128
            val reversed = CharArray(length)
            decoder.index = 0

            while (true) {
                val index = decoder.index
                if (index >= length) {
                    result = reversed
                    break
                }
                reversed[index] = result[length - index - 1]
                // Advances the decoder to the next position
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = decoder
                    args[0] = decoder
                    // This uses the same cache key as the advance call in the main loop, so
                    // whichever runs first stores the Method for both.
                    var method = ReflectionCache.methods[1146700402]
                    if (method == null) {
                        val scrollFriction = ViewConfiguration.getScrollFriction()
                        val owner = ReflectionCache.loadClass(
                            41 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                            Color.alpha(0).toChar(),
                            AndroidCharacter.getMirror('0').code + 427
                        ) as Class<*>
                        val seed: Byte = 0
                        val start = (seed + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeBytes(seed.toShort(), start, (start - 1).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        ReflectionCache.methods[1146700402] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        val text = String(result)
        val step = decodeTick + 71
        decodeTock = step % 128
        out[0] = text
    }

    @JvmStatic
    private fun initDecodeKey() {
        decodeKey = byteArrayOf()
        decodeOffset = 53
    }

    /**
     * invokeTock is odd here. It starts at 1, and createDescriptor stores only odd steps into it,
     * so invokeTock + 125 is even and the descriptor is returned. For example, 1 + 125 = 126.
     */
    override fun invoke(): ComponentDescriptor {
        val step = invokeTock + 125
        invokeTick = step % 128
        if (step % 2 == 0) {
            return createDescriptor()
        }
        createDescriptor()
        throw NullPointerException()
    }

    @Suppress("UNCHECKED_CAST")
    fun createDescriptor(): ComponentDescriptor {
        // Each decodeString call takes rotation, offset, reverse flag, encoded text and length, in
        // that order, with the numbers built from platform calls plus constants. The decoded text
        // comes back through the one-slot array.
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(
            View.getDefaultSize(0, 0) + 2,
            TextUtils.lastIndexOf("", '0', 0) + 222,
            false,
            "",
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 2,
            firstOut
        )
        // intern returns the pooled instance, so equal decoded strings share one object.
        val firstString = (firstOut[0] as String).intern()

        val minVolume = AudioTrack.getMinVolume()
        val secondOut = arrayOfNulls<Any>(1)
        // Unlike the first and third strings, this one is also reversed after any rotation.
        decodeString(
            TextUtils.indexOf("", "", 0) + 14,
            257 - (android.os.Process.myPid() shr 22),
            true,
            "",
            (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 37,
            secondOut
        )
        val secondString = (secondOut[0] as String).intern()

        val registry = DescriptorRegistry
        // The dispatch result is cast to Set<String> without a check, and the annotation on
        // createDescriptor suppresses the warning. An element of the wrong type would fail only
        // when it is read.
        val entries = DescriptorRegistry.dispatch(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<String>
        val spec = AttributeSpec(AttributeKind.PRIMARY, 0, 252)
        val mode = DescriptorMode.DEFAULT

        val uptimeMillis = SystemClock.uptimeMillis()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(
            ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 112,
            257 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
            false,
            "",
            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 155,
            thirdOut
        )
        val thirdString = (thirdOut[0] as String).intern()

        // The constructor receives the three interned strings in decode order, with the entries,
        // spec and mode between the second and third.
        val container = ComponentDescriptor(firstString, secondString, entries, spec, mode, thirdString)
        // invokeTick is even when this runs, because it is 42 after init and invoke stores only
        // even values into it. So the step is odd, for example 42 + 73 = 115, and the container is
        // returned. The odd value stored in invokeTock keeps the next invoke on its return path.
        val step = invokeTick + 73
        invokeTock = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }
}
