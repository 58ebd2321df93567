/*
 * Wraps a TerminalSession6 receiver as a one-argument function over TintEvent. invoke passes the
 * event to handle, which casts the bound receiver and calls its handleEvent. The constructor
 * builds its two name strings with the companion's decodeString. decodeString runs sixteen paired
 * rounds per two-char block through static methods found by reflection and cached in MethodCache
 * under integer keys. The companion counters (stateA/stateB and stateIndex/stateStep) are mutable
 * statics rewritten on every call, and their parity picks the branch each call takes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Bound function reference that forwards a [TintEvent] to
 * [TerminalSession6.dispatchEvent] on the bound receiver.
 */
internal class FocusChangeRef(owner: Any?) :
    FunctionReferenceImpl(1, owner, TerminalSession6::class.java, decodeString("", 21 - View.combineMeasuredStates(0, 0)).intern(), decodeString("", TextUtils.indexOf("", '0', 0, 0) + 89).intern(), 0), Function1<TintEvent, Any?> {
    /**
     * invoke sets stateB before calling handle, and handle reads it. Trace from the initial state:
     * stateB becomes 33, handle computes 148 and sets stateA to 20 (even, so it returns), then 20
     * + 41 = 61 is odd, so invoke returns. An even second sum throws ArithmeticException after the
     * event was already handled.
     */
    override fun invoke(p1: TintEvent) {
        val i = stateA + 33
        stateB = i % 128
        val i2 = i % 2
        handle(p1)
        val i3 = stateA + 41
        stateB = i3 % 128
        if (!(i3 % 2 == 0)) {
            return
        }
        throw ArithmeticException("/ by zero")
    }
    
    /**
     * Both branches call handleEvent on the receiver cast to TerminalSession6, so a receiver of
     * another type fails with ClassCastException. An even (stateB + 115) returns normally, while
     * an odd one throws NullPointerException after the call.
     */
    fun handle(event: TintEvent) {
        val i = stateB + 115
        stateA = i % 128
        if ((if (i % 2 != 0) ']' else Typography.greater) != ']') {
            (receiver as TerminalSession6).handleEvent(event)
            return
        }
        (receiver as TerminalSession6).handleEvent(event)
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte source for decodeBytes. It starts as an empty array rather than null.
         */
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var keyOffset = 9
        /**
         * stateIndex is only written and stateStep is only read in this file, so the parity checks
         * in decodeString see stateStep = 1 on every call.
         */
        private var stateIndex = 0
        private var stateStep = 1
        private var stateA = 0
        private var stateB = 1
        private val KEY_MASK = 0x8c7f1b8cf2d29489uL.toLong()
        /**
         * Key and seed chars for the rounds: charB and charC are XORed with KEY_MASK and truncated
         * to 16 bits, while charA and charD are passed straight to the helper.
         */
        private var charA   = '\u6489'
        private var charB   = '\u2e8d'
        private var charC   = '\u5857'
        private var charD   = '\u8ff5'

        /**
         * Decodes input two chars at a time and returns the first initialOffset chars of the
         * result. Each pair is transformed in place, written back at the same two indices, and
         * then a reflective helper advances the cursor.
         */
        private fun decodeString(input: String, initialOffset: Int): String {
            val entry = stateStep + 109
            stateIndex = entry % 128
            // With stateStep = 1 the sum is 110, which is even, so this throwing branch is
            // skipped.
            if (entry % 2 != 0) {
                input.toCharArray()
                throw NullPointerException()
            }
            val encoded = input.toCharArray()
            val result = CharArray(encoded.size)
            val iterator = DecodeState().apply { index = 0 }

            while (iterator.index < encoded.size) {
                val step1 = stateStep + 19
                stateIndex = step1 % 128
                // 1 + 19 = 20 is even, so fastPath holds: the pair is taken from index and index +
                // 1, and rounds start at 0. The input length must therefore be even.
                val fastPath = (step1 % 2) == 0

                val pair = CharArray(2)
                // offset is a plain Int that drops by 40503 each round without wrapping. For
                // example, 58224 becomes 17721 after round one.
                var offset = 58224
                var round: Int

                if (fastPath) {
                    pair[0] = encoded[iterator.index]
                    pair[1] = encoded[iterator.index + 1]
                    round = 0
                } else {
                    pair[0] = encoded[iterator.index]
                    pair[1] = encoded[iterator.index - 1]
                    round = 1
                }

                // TEA-style rounds over the pair; each half is mixed by a reflectively resolved helper
                while (round < 16) {
                    val second1 = stateStep + 19
                    stateIndex = second1 % 128
                    val parity = second1 % 2

                    val prevLow = pair[1]
                    val curHigh = pair[0]

                    val a = curHigh.code
                    // Per half-step: mixed = (a + offset) xor ((a shl 4) + k) and shifted = a ushr
                    // 5. These values are combined by the helper with the other half and a seed
                    // char.
                    val b = (a shl 4)
                    val k = (charB.code.toLong() xor KEY_MASK).toInt().toChar().code
                    val mixed = (a + offset) xor (b + k)
                    val shifted = a ushr 5
                    val seed = charA.code
                    val hash = try {
                        val args = arrayOf<Any?>(prevLow.code, mixed, shifted, seed)
                        val cache = MethodCache.methods
                        // The method is resolved once and reused. Both half-steps share this key,
                        // so whichever runs first fills the cache.
                        var method = cache[278554171]
                        if (method == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val targetClass = MethodCache.lookupClass(
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 42,
                                (TextUtils.lastIndexOf("", '0', 0) + 52894).toChar(),
                                339 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            // It is invoked with a null receiver, so the target must be a public
                            // static method taking four ints and returning a Char.
                            method = targetClass.getMethod("", intType, intType, intType, intType)
                            cache[278554171] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's own exception in
                        // InvocationTargetException, and rethrowing its cause surfaces the
                        // original.
                        throw e.cause ?: e
                    }

                    // The second half-step reads this updated pair[1], so the two steps must run
                    // in this order.
                    pair[1] = hash 

                    val curLow = pair[0]
                    val newLow = pair[1]

                    val a2 = newLow.code
                    val b2 = (a2 shl 4)
                    val k2 = (charC.code.toLong() xor KEY_MASK).toInt().toChar().code
                    val mixed2 = (a2 + offset) xor (b2 + k2)
                    val shifted2 = a2 ushr 5
                    val seed2 = charD.code
                    val hash2 = try {
                        val args = arrayOf<Any?>(curLow.code, mixed2, shifted2, seed2)
                        val cache = MethodCache.methods
                        var method = cache[278554171]
                        if (method == null) {
                            val scrollFriction = ViewConfiguration.getScrollFriction()
                            val targetClass = MethodCache.lookupClass(
                                (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 42,
                                (Color.argb(0, 0, 0, 0) + 52893).toChar(),
                                339 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = targetClass.getMethod("", intType, intType, intType, intType)
                            cache[278554171] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }

                    pair[0] = hash2 

                    offset += -40503
                    round++
                }

                val idx = iterator.index
                result[idx] = pair[0]
                result[idx + 1] = pair[1]

                // advance the decode position
                try {
                    // The same DecodeState is passed as both arguments. The helper must advance
                    // index, or the outer loop never ends.
                    val args = arrayOf<Any?>(iterator, iterator)
                    val cache = MethodCache.methods
                    var method = cache[575768547]
                    if (method == null) {
                        val targetClass = MethodCache.lookupClass(
                            39 - TextUtils.getOffsetAfter("", 0),
                            (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                            TextUtils.indexOf("", "") + 1740
                        ) as Class<*>
                        val start: Byte = 0
                        val step = start
                        // With all-zero arguments, decodeBytes emits a single char and reads
                        // nothing from encodedBytes.
                        method = targetClass.getMethod(
                            decodeBytes(start.toInt(), step.toInt(), step.toShort()),
                            Any::class.java,
                            Any::class.java
                        )
                        cache[575768547] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // The second argument is a length counted from the front of the decoded array, so it
            // must not exceed the input length.
            return String(result, 0, initialOffset)
        }


        /**
         * Emits outSize = 1 - 4 * index bytes. The first byte is the seed acc, and each later one
         * is the previous acc minus the next source byte, starting at 4 + 4 * step. Only index <=
         * 0 yields a non-negative size.
         */
        private fun decodeBytes(index: Int, step: Int, salt: Short): String {
            val src = encodedBytes

            var srcIndex = 4 + (step * 4)
            var acc: Int     = 110 - (salt * 2)
            val outSize      = 1 - (index * 4)

            val out = ByteArray(outSize)
            var i = -1
            val last = outSize - 1

            // A null source only changes the seed. When outSize is 1, the loop breaks before any
            // read.
            if (src == null) {
                acc = srcIndex++ + -acc
            }

            while (true) {
                out[++i] = acc.toByte()
                if (i == last) break
                val b = src!![srcIndex++]
                acc = acc - b
            }

            // Masking with 0xFF maps signed bytes to 0..255, so negative bytes do not become high
            // chars.
            val chars = CharArray(out.size) { out[it].toInt().and(0xFF).toChar() }
            return chars.concatToString()
        }
    }
}
