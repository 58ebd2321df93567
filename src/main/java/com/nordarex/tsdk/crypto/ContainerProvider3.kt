/*
 * Builds a ScrollContainer on each call: three string keys come from decode, a string set comes
 * from SetProvider, and both go with a fixed spec and STANDARD mode into the constructor. The init
 * block fills nameKey and cipherKey, which decode and decodeName read, so it must run before any
 * container is built. The flowCounter and decodeCounter pairs are updated modulo 128 along the
 * way, and the parity of the flow sums decides whether invoke and createContainer return or throw
 * NullPointerException. decode resolves two static methods by reflection and caches them in
 * ReflectionLoader.methodCache under fixed int keys, so each class is loaded only on a cache miss.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Implements () -> ScrollContainer, so calling ContainerProvider3() runs invoke.
 */
internal object ContainerProvider3 : () -> ScrollContainer {
    /**
     * Holds the offsets that decodeName adds byte by byte; assigned by initNameKey during init.
     */
    private var nameKey: ByteArray? = null

    private var nameSeed: Int = 0

    private var cipherKey: Int = 0

    /**
     * Updated inside decode's loops and kept within 0..127 by the % 128 steps.
     */
    private var decodeCounterA: Int = 0

    private var decodeCounterB: Int = 0

    /**
     * Updated by init, invoke and createContainer; each sum's parity chooses between returning and
     * throwing.
     */
    private var flowCounterA: Int = 0

    private var flowCounterB: Int = 0

    /**
     * Order matters here: initNameKey and initCipherKey fill the state that decode and decodeName
     * read later.
     */
    init {
        initNameKey()
        decodeCounterA = 0
        decodeCounterB = 1
        flowCounterA = 0
        flowCounterB = 1
        initCipherKey()
        // flowCounterA is 0 at this point, so next is 125, flowCounterB becomes 125, and because
        // 125 is odd init completes without throwing.
        val next = flowCounterA + 125
        flowCounterB = next % 128
        if (next % 2 == 0) {
            throw NullPointerException()
        }
    }

    override fun invoke(): ScrollContainer {
        // Trace after init: 125 + 45 = 170 sets flowCounterA to 42. createContainer then computes
        // 125 + 77 = 202, which is even, so it returns and sets flowCounterA to 74. Here 74 + 21 =
        // 95 is odd, so the container is returned.
        val next = flowCounterB + 45
        flowCounterA = next % 128
        val container = createContainer()
        val after = flowCounterA + 21
        flowCounterB = after % 128
        if (after % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    @Suppress("DEPRECATION", "UNCHECKED_CAST")
    fun createContainer(): ScrollContainer {
        // The sign expressions map a platform Long to -1, 0 or 1, and shr 16 discards the low 16
        // bits, so any value below 65536 adds 0.
        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
        val firstShift = if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1
        val firstOffset = (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 255
        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
        val firstLength = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 3
        // intern() returns the pooled instance, so equal keys share one String object.
        val key0 = decode(firstShift, firstOffset, false, "", firstLength).intern()
        val secondShift = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 7
        val secondOffset = KeyEvent.getModifierMetaStateMask().toByte() + 297
        val secondLength = (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 18
        val key1 = decode(secondShift, secondOffset, true, "", secondLength).intern()
        // The result is cast unchecked to Set<String>, which the suppression above covers; the
        // current time is truncated to Int for the last argument.
        val set = SetProvider.provide(
            arrayOf(),
            1870925661,
            -1870925660,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val spec = ContainerSpec(SpecType.FIRST, -1, -1)
        val mode = ContainerMode.STANDARD
        val thirdShift = KeyEvent.getModifierMetaStateMask().toByte() + 272
        val thirdOffset = View.MeasureSpec.getMode(0) + 286
        val thirdLength = 423 - AndroidCharacter.getMirror('0').code
        val key2 = decode(thirdShift, thirdOffset, true, "", thirdLength).intern()
        // Argument order is key0, key1, set, spec, mode, key2.
        val container = ScrollContainer(key0, key1, set, spec, mode, key2)
        val next = flowCounterB + 77
        flowCounterA = next % 128
        if (next % 2 == 0) {
            return container
        }
        throw NullPointerException()
    }

    /**
     * Decodes an obfuscated string: offsets each char, passes it through a reflectively
     * loaded transform, then rotates the result by [shift] and optionally reverses it.
     */
    private fun decode(shift: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int): String {
        // A null encoded string leaves source null.
        val source: CharArray? = encoded?.toCharArray()
        // CipherState carries index, current and shift, and is passed as both arguments to the
        // second reflective method.
        val state = CipherState()
        var result = CharArray(length)
        state.index = 0
        while (state.index < length) {
            val step = decodeCounterA + 59
            decodeCounterB = step % 128
            val index = state.index
            state.current = source!![index]
            // Adds offset to the char code; for example, code 65 with offset 3 gives 68.
            val shifted = (offset + state.current.code).toChar()
            result[index] = shifted
            val methodCache = ReflectionLoader.methodCache
            val transformed: Char
            try {
                // The class is loaded and the method resolved only when the cache has no entry,
                // and later calls reuse the stored Method.
                var method = methodCache[-1852852329]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val loaded = ReflectionLoader.loadClass(
                        45 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1),
                        (-16730470 - Color.rgb(0, 0, 0)).toChar(),
                        725 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                    ) as Class<*>
                    val first: Byte = 0
                    val second = (first + 1).toByte()
                    val name = decodeName(first.toShort(), second.toInt(), (second - 1).toByte().toInt())
                    method = loaded.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methodCache[-1852852329] = method
                }
                // Static call (null receiver) with the shifted code and cipherKey; its result
                // replaces the shifted char in result.
                transformed = (method as Method).invoke(null, shifted.code, cipherKey) as Char
            } catch (e: Throwable) {
                // Rethrows the cause so callers see the exception raised inside the invoked
                // method, not the reflective wrapper.
                throw e.cause ?: e
            }
            result[index] = transformed
            try {
                var method = methodCache[1146700402]
                if (method == null) {
                    val classId = 39 - TextUtils.indexOf("", '0', 0)
                    val classSeed = (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar()
                    val maxVolume = AudioTrack.getMaxVolume()
                    val loaded = ReflectionLoader.loadClass(
                        classId,
                        classSeed,
                        (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 474,
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    method = loaded.getMethod(
                        decodeName(first.toShort(), second.toInt(), second.toInt()),
                        Any::class.java,
                        Any::class.java,
                    )
                    methodCache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val after = decodeCounterB + 17
            decodeCounterA = after % 128
        }
        // Rotates left by shift; requires shift <= length, or arraycopy throws. For example,
        // "abcde" with shift 2 gives "cdeab".
        if (shift > 0) {
            val step = decodeCounterB + 47
            decodeCounterA = step % 128
            state.shift = shift
            val copy = CharArray(length)
            System.arraycopy(result, 0, copy, 0, length)
            System.arraycopy(copy, 0, result, length - state.shift, state.shift)
            System.arraycopy(copy, state.shift, result, 0, length - state.shift)
        }
        // Copies result back to front; for example, "cdeab" becomes "baedc".
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                reversed[index] = result[length - index - 1]
                try {
                    val methodCache = ReflectionLoader.methodCache
                    // Uses the same cache key as the forward loop, so whichever path resolves the
                    // method first fills the entry for both.
                    var method = methodCache[1146700402]
                    if (method == null) {
                        val currentThreadTimeMillis = SystemClock.currentThreadTimeMillis()
                        val loaded = ReflectionLoader.loadClass(
                            (if (currentThreadTimeMillis < -1L) -1 else if (currentThreadTimeMillis == -1L) 0 else 1) + 39,
                            View.resolveSizeAndState(0, 0, 0).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 475,
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        method = loaded.getMethod(
                            decodeName(first.toShort(), second.toInt(), second.toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        methodCache[1146700402] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = reversed
        }
        return String(result)
    }

    private fun initCipherKey() {
        // Passed as the second argument to the first reflective method for every char.
        cipherKey = -952213233
    }

    /**
     * Produces third * 4 + 1 bytes: the first byte is 109 - second, and each later byte adds
     * nameKey[keyIndex] to the previous one, starting at index 4 - 2 * first. Every call in decode
     * passes third = 0, so size is 1 and the method returns after one byte without indexing key.
     */
    private fun decodeName(first: Short, second: Int, third: Int): String {
        val key = nameKey
        var keyIndex = 3 - first * 2
        val size = third * 4 + 1
        var value = 109 - second
        val bytes = ByteArray(size)
        var position = -1
        val last = size - 1
        // When key is null, the first value rises by last, which is 0 when size is 1.
        if (key == null) {
            value += last
            position = -1
        }
        while (true) {
            position++
            bytes[position] = value.toByte()
            if (position == last) {
                // ISO_8859_1 maps each byte to exactly one char.
                return String(bytes, Charsets.ISO_8859_1)
            }
            keyIndex++
            value = key!![keyIndex] + value
        }
    }

    private fun initNameKey() {
        // Runs first in init, before any decodeName call.
        nameKey = byteArrayOf()
        nameSeed = 121
    }
}
