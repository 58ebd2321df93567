/*
 * SafeRunner subclass whose exceptionHandler reports a failure to ErrorReporter under
 * LogTag.ERROR, with the exception message placed after a prefix that decryptString produces at
 * run time. decryptString walks its input in two-character blocks. Each block goes through rounds
 * that call a static helper loaded by reflection and cached in ReflectionCache.methods. A second
 * cached method, whose name comes from buildKey, moves the shared CharCursor on. The companion's
 * counters change on every call, and their parity picks the branches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

open class ErrorHandler internal constructor() : SafeRunner() {
    private companion object {
        /**
         * buildKey reads this array from index tab onward, but only when more than one output byte
         * is requested.
         */
        private val keyBytes: ByteArray? = ByteArray(0)
        private var keyOffset: Int = 10
        private var decoderState: Int = 0
        /**
         * decoderStep starts at 1 and each non-null call adds 72 modulo 128, so it stays odd,
         * which fixes the branch choices in decryptString.
         */
        private var decoderStep: Int = 1
        private var primaryState: Int = 0
        private var secondaryState: Int = 1

        private val firstKey: Char = '\u7B6A'
        private val firstShiftKey: Char = '\u9B35'
        private val secondShiftKey: Char = '\uE46C'
        private val secondKey: Char = '\u4841'

        /**
         * Decodes [src] two characters at a time in rounds through reflectively loaded helpers
         * and stores the first [length] characters in os[0].
         */
        private fun decryptString(
            src: String?,
            length: Int,
            os: Array<Any?>
        ) {
            val step = decoderStep + 37
            var state = step % 128
            decoderState = state
            val source: Any?
            if (src == null) {
                source = null
            } else {
                // Because decoderStep is odd, state is odd here and the ArithmeticException is not
                // thrown.
                state += 35
                decoderStep = state % 128
                if (state % 2 == 0) {
                    throw ArithmeticException("/ by zero")
                }
                source = src.toCharArray()
            }
            val chars = source as CharArray
            val cursor = CharCursor()
            // Each block fills two slots of result, so the source length is expected to be even.
            val result = CharArray(chars.size)
            cursor.index = 0
            val halves = CharArray(2)
            var failure: Throwable? = null
            // Nothing in this loop changes cursor.index except the reflective call at the end of
            // each block, so progress depends on that call.
            blocks@ while (cursor.index < chars.size) {
                var pos = cursor.index
                val pick = decoderStep + 63
                decoderState = pick % 128
                // delta restarts at 58224 for each block and drops by 40503 per round, reaching
                // 58224 - 16 × 40503 = -589824 after 16 rounds.
                var delta = 58224
                var round: Int
                // With decoderStep odd, pick is even, so the else branch runs: the block takes the
                // characters at pos and pos + 1, and round starts at 0, giving 16 rounds.
                if (pick % 2 != 0) {
                    halves[0] = chars[pos]
                    halves[1] = chars[pos shr 0]
                    round = 1
                } else {
                    halves[0] = chars[pos]
                    pos++
                    halves[1] = chars[pos]
                    round = 0
                }
                val methods = ReflectionCache.methods
                while (round < 16) {
                    val right = halves[1]
                    val left = halves[0]
                    // Each half-round mixes one half with delta and a key-derived constant. It
                    // then passes the other half, this mix, the first half shifted right by 5 and
                    // a key character to the helper, and the Char it returns replaces the other
                    // half.
                    val mixed = (left.code + delta) xor ((left.code shl 4) +
                            (firstShiftKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, mixed, shifted, firstKey.code)
                        // Both half-rounds share this cache entry, so the helper class is loaded
                        // and its method looked up only once.
                        var method = methods[278554171]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                Color.green(0) + 43,
                                (KeyEvent.getModifierMetaStateMask().toByte() + 52894).toChar(),
                                339 - KeyEvent.keyCodeFromString("")
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            methods[278554171] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // The first failure stops every block, and it is rethrown after the loop.
                        failure = e
                        break@blocks
                    }
                    halves[1] = newRight
                    val leftValue = halves[0]
                    val mixedRight = (newRight.code + delta) xor ((newRight.code shl 4) +
                            (secondShiftKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft = try {
                        val args = arrayOf<Any?>(leftValue.code, mixedRight, shiftedRight, secondKey.code)
                        var method = methods[278554171]
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val type = ReflectionCache.loadClass(
                                (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 42,
                                (52894 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)).toChar(),
                                TextUtils.indexOf("", '0', 0, 0) + 340
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = type.getMethod("", intType, intType, intType, intType)
                            methods[278554171] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        failure = e
                        break@blocks
                    }
                    halves[0] = newLeft
                    delta -= 40503
                    round++
                    val tick = decoderStep + 95
                    decoderState = tick % 128
                }
                val at = cursor.index
                // The transformed pair goes back at the block's start index before the cursor is
                // moved on.
                result[at] = halves[0]
                result[at + 1] = halves[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    var method = methods[575768547]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            39 - View.MeasureSpec.getMode(0),
                            (ViewConfiguration.getKeyRepeatDelay() shr 16).toChar(),
                            1740 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                        val zero: Short = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // With keyLength 0, buildKey yields a one-character name without reading
                        // keyBytes.
                        buildKey(zero, zero, zero, nameOut)
                        method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods[575768547] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    failure = e
                    break@blocks
                }
                val tick = decoderStep + 19
                decoderState = tick % 128
            }
            if (failure != null) {
                // Method.invoke wraps exceptions thrown by the target in
                // InvocationTargetException, so the cause, when there is one, is what gets
                // rethrown.
                val cause = failure.cause
                if (cause != null) {
                    throw cause
                }
                throw failure
            }
            // Only the first length characters are kept, so length must not exceed the source
            // length.
            val decoded = String(result, 0, length)
            // With decoderStep odd, last is even, so the text is stored in os[0].
            val last = decoderStep + 105
            decoderState = last % 128
            if (last % 2 == 0) {
                os[0] = decoded
                return
            }
            throw NullPointerException()
        }

        /**
         * Builds a name from [keyBytes]; each byte becomes one character with a zero high byte.
         */
        private fun buildKey(
            keyLength: Short,
            stride: Short,
            startOffset: Short,
            os: Array<Any?>
        ) {
            // tab is the next keyBytes index (4 - startOffset × 4), and value is a running byte
            // sum that starts at 110 - stride × 3.
            var tab = 4 - startOffset * 4
            // The output has keyLength × 3 + 1 bytes. For example, keyLength 2 gives 7.
            val size = keyLength * 3 + 1
            val source = keyBytes
            var value = 110 - stride * 3
            val out = ByteArray(size)
            val last = size - 1
            var pos: Int
            if (source == null) {
                val start = tab
                pos = 0
                tab++
                value += start
            } else {
                pos = 0
            }
            while (true) {
                // Each byte is the running sum truncated to 8 bits. The loop returns once the last
                // slot is written, so keyBytes is read size - 1 times.
                out[pos] = value.toByte()
                if (pos == last) {
                    // The 0xff mask maps bytes to 0..255, so a negative byte becomes a character
                    // above 127.
                    os[0] = String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                    return
                }
                pos++
                val b = source!![tab]
                tab++
                value += b
            }
        }
    }

    override fun exceptionHandler(e: Throwable) {
        val tag = LogTag.ERROR
        val builder = StringBuilder()
        val length = TextUtils.lastIndexOf("", '0') + 38
        val os = arrayOfNulls<Any>(1)
        // decryptString leaves the prefix in os[0], and it is interned before being joined with
        // the message.
        decryptString("", length, os)
        // StringBuilder appends a null exception message as the text null.
        ErrorReporter.dispatch(
            arrayOf<Any?>(tag, builder.append((os[0] as String).intern()).append(e.message).toString()),
            1728359828, -1728359826, System.currentTimeMillis().toInt()
        )
        // This only updates a counter and has no effect on the report.
        val next = primaryState + 77
        secondaryState = next % 128
    }
}
