/*
 * Formats nanosecond durations as rounded numbers with a unit suffix, and writes tagged log lines
 * at FINE level to a Logger obtained from SdkLog.Factory. Both paths get their pattern and suffix
 * text from decode, which builds it one char at a time. For each char, decode adds an offset,
 * passes the result through a method loaded by reflection and cached in
 * RuntimeClasses.methodCache, then advances a shared DecodeState through a second reflective
 * method. The finished chars can then be rotated and reversed. decodeMethodName supplies the names
 * of both reflective methods.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.logging.Logger

object TimeFormatter {
    /**
     * Passed as the second int argument to the reflective char transform, once for every char
     * decode produces.
     */
    private const val CHAR_KEY = -952213007

    /**
     * Bytes that decodeMethodName reads backwards from; when the field is null, decodeMethodName
     * lowers its starting value by the name length instead.
     */
    private val METHOD_NAME_DATA: ByteArray? = byteArrayOf()

    @JvmStatic
    fun log(logContext: LogContext, tag: LogTag, message: String) {
        val logger = SdkLog.Factory.create(
            arrayOf<Any>(),
            1878186585,
            -1878186585,
            System.currentTimeMillis().toInt()
        ) as Logger
        // The message goes through a decoded format pattern, then a second decoded piece and the
        // context description are appended to the tag name.
        logger.fine(
            "${tag.name} " + String.format(
                decode(
                    5 - ViewConfiguration.getScrollFriction().let { if (it > 0.0f) 1 else if (it == 0.0f) 0 else -1 },
                    118 - Gravity.getAbsoluteGravity(0, 0),
                    true,
                    "",
                    5 + (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                ), message
            ) + decode(
                2 + Color.argb(0, 0, 0, 0),
                105 - SystemClock.uptimeMillis().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                false,
                "",
                3 - SystemClock.elapsedRealtimeNanos().let { if (it < 0L) -1 else if (it == 0L) 0 else 1 }
            ) + logContext.getDescription()
        )
    }

    @JvmStatic
    fun formatTime(ns: Long): String {
        // Each branch adds or subtracts half its divisor before truncating, so values round half
        // away from zero. For 1_499_999 the ms branch gives (1_999_999 / 1_000_000) = 1, and for
        // -1_500 the ≤0 branch gives -2_000 / 1_000 = -2.
        val formatted = when {
            ns <= -999500000L -> ((ns - 500000000L) / 1000000000L).toString() + decode(
                1 - ExpandableListView.getPackedPositionGroup(0L),
                118 - Gravity.getAbsoluteGravity(0, 0),
                false,
                "",
                Color.green(0) + 3
            )
            ns <= -999500L -> ((ns - 500000L) / 1000000L).toString() + decode(
                TextUtils.indexOf("", "", 0, 0) + 2,
                144 - ExpandableListView.getPackedPositionForGroup(0).let { if (it < 0L) -1 else if (it == 0L) 0 else 1 },
                false,
                "",
                TextUtils.indexOf("", "", 0) + 3
            )
            ns <= 0L -> ((ns - 500L) / 1000L).toString() + decode(
                Color.alpha(0) + 2,
                ((Process.getThreadPriority(0) + 20) shr 6) + 168,
                true,
                "",
                2 - ImageFormat.getBitsPerPixel(0)
            )
            // The 999_500 bounds keep a unit from rounding up to 1000. For 999_499 the result is
            // 999 in this unit, while 999_500 falls to the next branch and yields 1.
            ns < 999500L -> ((ns + 500L) / 1000L).toString() + decode(
                KeyEvent.getDeadChar(0, 0) + 2,
                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 168,
                true,
                "",
                (ViewConfiguration.getScrollBarSize() shr 8) + 3
            )
            ns < 999500000L -> ((ns + 500000L) / 1000000L).toString() + decode(
                2 - (Process.myPid() shr 22),
                144 - Color.argb(0, 0, 0, 0),
                false,
                "",
                3 - TextUtils.getOffsetBefore("", 0)
            )
            else -> ((ns + 500000000L) / 1000000000L).toString() + decode(
                1 - ExpandableListView.getPackedPositionType(0L),
                118 - TextUtils.indexOf("", "", 0),
                false,
                "",
                (ViewConfiguration.getScrollBarSize() shr 8) + 3
            )
        }
        // The rounded text with its suffix is then placed into one more decoded pattern.
        return String.format(
            decode(
                1 - (ViewConfiguration.getEdgeSlop() shr 16),
                127 - ExpandableListView.getPackedPositionType(0L),
                true,
                "",
                View.resolveSize(0, 0) + 3
            ),
            formatted
        )
    }

    /**
     * Decodes an obfuscated string: each char is shifted by [offset] and passed through a
     * reflectively loaded transform, then the result is optionally rotated and reversed.
     */
    private fun decode(rotation: Int, offset: Int, reverse: Boolean, encoded: String, length: Int): String {
        // encoded must hold at least length chars, because source is indexed from 0 to length - 1.
        val source = encoded.toCharArray()
        // DecodeState carries the index, the current char and the rotation, and it is handed to
        // the reflective advance method as both of its arguments.
        val state = DecodeState()
        var chars = CharArray(length)
        state.index = 0
        // Nothing in this loop increments state.index, so the loop relies on the advance call to
        // move it forward.
        while (state.index < length) {
            val index = state.index
            state.current = source[index]
            chars[index] = (offset + state.current.code).toChar()
            val methodCache = RuntimeClasses.methodCache
            val transformed = try {
                // The transform is looked up once, stored under a fixed key and reused on every
                // later call.
                var transform = methodCache[-1852852329]
                if (transform == null) {
                    val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val cls = RuntimeClasses.load(
                        44 - ExpandableListView.getPackedPositionType(0L),
                        ((ViewConfiguration.getEdgeSlop() shr 16) + 46746).toChar(),
                        (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 725
                    ) as Class<*>
                    transform = cls.getMethod(
                        decodeMethodName(0, 0, 1),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    methodCache.put(-1852852329, transform)
                }
                (transform as Method).invoke(null, chars[index].code, CHAR_KEY) as Char
            } catch (e: Throwable) {
                // Rethrows the cause of a failed reflective call, so callers see the underlying
                // exception rather than the reflection wrapper.
                throw e.cause ?: e
            }
            chars[index] = transformed
            // Reflective helper that steps the decode state
            try {
                // This cache key is shared with the reverse loop, so whichever loop runs first
                // loads the method.
                var advance = methodCache[1146700402]
                if (advance == null) {
                    val cls = RuntimeClasses.load(
                        40 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                        (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                        View.resolveSize(0, 0) + 475
                    ) as Class<*>
                    advance = cls.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                    methodCache.put(1146700402, advance)
                }
                (advance as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Rotates left by rotation, which must not exceed length. With length 5 and rotation 2,
        // copy[0..1] lands at 3..4 and copy[2..4] lands at 0..2, so abcde becomes cdeab.
        if (rotation > 0) {
            state.rotation = rotation
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            System.arraycopy(copy, 0, chars, length - state.rotation, state.rotation)
            System.arraycopy(copy, state.rotation, chars, 0, length - state.rotation)
        }
        // Reversal runs after rotation. Here too the index depends on the advance call.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val index = state.index
                reversed[index] = chars[length - index - 1]
                try {
                    val methodCache = RuntimeClasses.methodCache
                    var advance = methodCache[1146700402]
                    if (advance == null) {
                        val cls = RuntimeClasses.load(
                            Color.red(0) + 40,
                            TextUtils.indexOf("", "", 0).toChar(),
                            475 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                        ) as Class<*>
                        advance = cls.getMethod(decodeMethodName(0, 0, 0), Any::class.java, Any::class.java)
                        methodCache.put(1146700402, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            chars = reversed
        }
        return String(chars)
    }

    /** Builds the name of a reflectively called helper method from [METHOD_NAME_DATA]. */
    private fun decodeMethodName(first: Byte, second: Int, third: Short): String {
        val data = METHOD_NAME_DATA
        // source is incremented before each store, so the first byte read from data is at 4 - 4 *
        // second.
        var source = 3 - second * 4
        // When first is 0, as in both calls here, length is 1. The loop then returns after storing
        // 109 - third and never indexes data.
        val length = 1 - first * 4
        var value = 109 - third
        val result = ByteArray(length)
        var index = 0
        if (data == null) {
            value = -length + value
        }
        while (true) {
            source++
            result[index] = value.toByte()
            if (++index == length) {
                // Each byte becomes the char with the same low 8 bits
                return String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
            }
            // Each later byte equals the previous value minus the next table byte.
            value = -data!![source] + value
        }
    }
}
