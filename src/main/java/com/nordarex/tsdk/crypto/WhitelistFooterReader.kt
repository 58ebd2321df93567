/*
 * Turns a JSONObject into an OverscrollFooter by reading two string fields, and exposes this as a
 * one-argument function reference bound to SafeBrowsingWhitelist. The JSON keys and the
 * reference's name and signature come from decodeString. It rebuilds text from encodedChars
 * through static methods found by reflection, whose names come from borrowBuffer and which are
 * cached in ReflectionCache.methodCache under fixed integer ids. All state lives in the companion:
 * two counter pairs kept below 128, plus the key and character arrays. The init block must fill
 * those before INSTANCE is built, because the constructor arguments already call decodeString.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONObject

/**
 * Function reference on [SafeBrowsingWhitelist] that turns a [JSONObject] into an [OverscrollFooter].
 * Its name, signature and the JSON keys are decoded at runtime.
 */
class WhitelistFooterReader : FunctionReferenceImpl(
    1,
    SafeBrowsingWhitelist::class.java,
    decodeString(false, intArrayOf(), "").intern(),
    decodeString(true, intArrayOf(), "").intern(),
    1
), Function1<Any?, Any?> {

    /**
     * Casts the argument to JSONObject, so any other type fails with ClassCastException, and
     * delegates to fromJson. With flowSeed left at 91 by init, step is 150 and next is 198, so
     * marker is 34 and the footer is returned.
     */
    override fun invoke(p1: Any?): Any? {
        val step = flowSeed + 59
        // Only flowState changes here, and it stays in 0..127 because it is taken mod 128.
        flowState = step % 128
        val marker = if (step % 2 != 0) 24 else 34
        val footer = fromJson(p1 as JSONObject)
        if (marker == 24) {
            val unused = 90 / 0
        }
        val next = flowSeed + 107
        flowState = next % 128
        if (next % 2 == 0) {
            return footer
        }
        throw NullPointerException()
    }

    /**
     * Both values are read with getString, which throws JSONException when a key is absent. Each
     * key comes from decodeString with flag set, so it is reversed before use.
     */
    fun fromJson(o: JSONObject): OverscrollFooter {
        val text = o.getString(decodeString(true, intArrayOf(), "").intern())
        val subText = o.getString(decodeString(true, intArrayOf(), "").intern())
        val footer = OverscrollFooter(text, subText)
        // This counter update does not affect the returned footer.
        val step = flowSeed + 65
        flowState = step % 128
        return footer
    }

    companion object {
        /**
         * Source of the per-byte differences that borrowBuffer subtracts when it builds names
         * longer than one byte.
         */
        private var keyBytes: ByteArray? = null
        private var keyBytesTag: Int = 0
        /**
         * Text that every decodeString call transforms before it slices out its result.
         */
        private var encodedChars: CharArray? = null
        /**
         * decodeSeed feeds every branch test in decodeString, and decodeState only receives the
         * results.
         */
        private var decodeState = 0
        private var decodeSeed = 0
        /**
         * flowSeed is set only in init, and invoke and fromJson read it to update flowState.
         */
        private var flowState = 0
        private var flowSeed = 0

        @JvmField
        val INSTANCE: WhitelistFooterReader

        /**
         * The order matters: the counters and encodedChars must be set before INSTANCE is created,
         * since the superclass arguments call decodeString.
         */
        init {
            initKeyBytes()
            decodeState = 0
            decodeSeed = 1
            flowState = 0
            flowSeed = 1
            initEncodedChars()
            INSTANCE = WhitelistFooterReader()
            // With flowState 0, step is 91, so flowSeed becomes 91, the value invoke later reads.
            val step = flowState + 91
            flowSeed = step % 128
            if (step % 2 == 0) {
                val unused = 56 / 0
            }
        }

        @JvmStatic
        internal fun initEncodedChars() {
            encodedChars = charArrayOf()
        }

        @JvmStatic
        internal fun initKeyBytes() {
            keyBytes = byteArrayOf()
            keyBytesTag = 118
        }

        /**
         * Decodes a slice of [encodedChars] described by [meta] (offset, length, shift, rotation),
         * optionally masked by [mask] and reversed when [flag] is set.
         */
        @JvmStatic
        private fun decodeString(flag: Boolean, meta: IntArray, mask: String?): String {
            // With decodeSeed fixed at 1, step is 22 and even, so the decoding branch runs and
            // decodeState becomes 22.
            val step = decodeSeed + 21
            decodeState = step % 128
            if (step % 2 == 0) {
                // A non-null mask turns on the per-character masking pass below, and each of its
                // bytes selects the transform for one position.
                val bytes: ByteArray? = if (mask != null) mask.toByteArray(charset("")) else null
                val nativeToken = NativeToken()
                // meta needs at least four entries. The slice offset..offset+length must lie
                // inside encodedChars.
                val offset = meta[0]
                val length = meta[1]
                val shift = meta[2]
                val rotation = meta[3]
                var source: CharArray? = encodedChars
                // First pass: every character of encodedChars goes through a one-int static
                // method, giving a fully transformed copy of the whole array before slicing.
                if (source != null) {
                    val size = source.size
                    val decoded = CharArray(size)
                    for (index in 0 until size) {
                        val loopStep = decodeSeed + 63
                        decodeState = loopStep % 128
                        val c = source[index]
                        val value: Char
                        try {
                            // The method is resolved once and then reused from the cache under
                            // this id. Its class comes from resolveClass with arguments derived
                            // from platform values, and its name from borrowBuffer(0, 0, 0).
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[436394827]
                            if (method == null) {
                                val cls = ReflectionCache.resolveClass(
                                    51 - (ViewConfiguration.getScrollBarSize() shr 8),
                                    (15254 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    424 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                                ) as Class<*>
                                method = cls.getMethod(borrowBuffer(0, 0, 0), Int::class.java)
                                methodCache.put(436394827, method)
                            }
                            value = (method as Method).invoke(null, c.code) as Char
                        } catch (e: Throwable) {
                            // Unwraps the reflection wrapper so the invoked method's own exception
                            // reaches the caller.
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    source = decoded
                }
                var chars = CharArray(length)
                System.arraycopy(source, offset, chars, 0, length)
                if (bytes != null) {
                    val masked = CharArray(length)
                    nativeToken.value = 0
                    var previous = '\u0000'
                    while (true) {
                        val index = nativeToken.value
                        if (index >= length) {
                            chars = masked
                            break
                        }
                        val loopStep = decodeSeed + 73
                        decodeState = loopStep % 128
                        // Both branches compare the same way; loopStep only updates decodeState.
                        val isMasked = if (loopStep % 2 != 0) bytes[index] == 1.toByte() else bytes[index] == 1.toByte()
                        if (isMasked) {
                            val current = chars[index]
                            val value: Char
                            try {
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache[927710185]
                                if (method == null) {
                                    val cls = ReflectionCache.resolveClass(
                                        Color.alpha(0) + 34,
                                        ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                                        1194 - View.resolveSizeAndState(0, 0, 0)
                                    ) as Class<*>
                                    method = cls.getMethod(borrowBuffer(1, 0, 0), Int::class.java, Int::class.java)
                                    methodCache.put(927710185, method)
                                }
                                value = (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            masked[index] = value
                        } else {
                            val current = chars[index]
                            val value: Char
                            try {
                                val methodCache = ReflectionCache.methodCache
                                var method = methodCache[2014389375]
                                if (method == null) {
                                    val cls = ReflectionCache.resolveClass(
                                        View.resolveSizeAndState(0, 0, 0) + 69,
                                        (Color.green(0) + 32226).toChar(),
                                        MotionEvent.axisFromString("") + 935
                                    ) as Class<*>
                                    method = cls.getMethod(borrowBuffer(19, 0, 0), Int::class.java, Int::class.java)
                                    methodCache.put(2014389375, method)
                                }
                                value = (method as Method).invoke(null, current.code, previous.code) as Char
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            masked[index] = value
                        }
                        // Taking previous from the output, not the input, makes each character
                        // depend on every earlier result.
                        previous = masked[nativeToken.value]
                        // advances nativeToken.value
                        try {
                            val methodCache = ReflectionCache.methodCache
                            var method = methodCache[625315228]
                            if (method == null) {
                                method = (ReflectionCache.resolveClass(
                                    (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 51,
                                    TextUtils.getOffsetBefore("", 0).toChar(),
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 41
                                ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                                methodCache.put(625315228, method)
                            }
                            (method as Method).invoke(null, nativeToken, nativeToken)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                }
                // With decodeSeed 1, rotateStep is 6 and even, so the second branch rotates left.
                // For length 5 and rotation 2, "abcde" gives split 3 and becomes "cdeab".
                if (rotation > 0) {
                    val rotateStep = decodeSeed + 5
                    decodeState = rotateStep % 128
                    if (rotateStep % 2 != 0) {
                        val copy = CharArray(length)
                        System.arraycopy(chars, 1, copy, 1, length)
                        System.arraycopy(copy, 0, chars, length shr rotation, rotation)
                        System.arraycopy(copy, rotation, chars, 1, length * rotation)
                    } else {
                        val copy = CharArray(length)
                        System.arraycopy(chars, 0, copy, 0, length)
                        val split = length - rotation
                        System.arraycopy(copy, 0, chars, split, rotation)
                        System.arraycopy(copy, rotation, chars, 0, split)
                    }
                }
                // Reverses the slice using nativeToken.value as the counter, so "cdeab" becomes
                // "baedc".
                if (flag) {
                    val reversed = CharArray(length)
                    nativeToken.value = 0
                    while (true) {
                        var index = nativeToken.value
                        if (index >= length) {
                            break
                        }
                        reversed[index] = chars[length - index - 1]
                        index++
                        nativeToken.value = index
                    }
                    chars = reversed
                }
                // Subtracts meta[2] from every character, so with shift 1 'b' becomes 'a'. The
                // round trip through nativeToken leaves index unchanged.
                if (shift > 0) {
                    var index = 0
                    while (true) {
                        nativeToken.value = index
                        index = nativeToken.value
                        if (index >= length) {
                            break
                        }
                        val loopStep = decodeSeed + 95
                        decodeState = loopStep % 128
                        chars[index] = chars[index] - meta[2]
                        index++
                    }
                }
                return String(chars)
            }
            throw NullPointerException()
        }

        @JvmStatic
        private fun borrowBuffer(seed: Int, offset: Short, count: Int): String {
            // Builds a byte per position from a running value that starts at seed*3+65. With
            // keyBytes null, 3 is subtracted first when offset is 0.
            val key = keyBytes
            var index = 3 - offset * 3
            var value = seed * 3 + 65
            // With count 0, size is 1, so the loop writes one byte and returns before keyBytes is
            // read. Seed 1 yields 68, and seed 19 yields 122.
            val size = 1 - count * 3
            val out = ByteArray(size)
            var position: Int
            if (key == null) {
                value += -index
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                out[position] = value.toByte()
                index++
                if (next == size) {
                    // each byte becomes one char with a zero high byte
                    return String(CharArray(size) { (out[it].toInt() and 0xFF).toChar() })
                }
                // Each further byte is the previous value minus the next keyBytes entry, and index
                // advances by one per byte from 4 - offset*3.
                value += -key!![index]
                position = next
            }
        }
    }
}
