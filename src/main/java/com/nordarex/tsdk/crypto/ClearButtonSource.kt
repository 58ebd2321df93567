/*
 * Builds a SourceDefinition from three decrypted strings, a set from DefaultSetProvider, a
 * RangeRule and SourceMode.DEFAULT. invoke delegates to createSource, so the single INSTANCE can
 * serve as a Function0 factory. decrypt shifts each input char and passes it through a
 * reflectively loaded method. It moves a shared ShiftCipherState forward through a second loaded
 * method, then can rotate and reverse the result. Loaded Methods are cached in
 * DynamicLoader.methodCache under fixed int keys, and decodeName rebuilds their names from
 * encodedNames.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.functions.Function0
import kotlin.math.sign

/**
 * The constructor is private, so the companion's INSTANCE is the only object of this class.
 */
internal class ClearButtonSource private constructor() : Function0<SourceDefinition> {

    override fun invoke(): SourceDefinition = createSource()

    /**
     * Each of the three strings is built the same way: a rotation, an offset and a length are
     * computed from constants mixed with platform calls, decrypt fills a one-slot out array, and
     * the result is interned. SourceDefinition takes its arguments by position: first string,
     * second string, set, rule, mode, third string.
     */
    fun createSource(): SourceDefinition {
        val keyCodeShift = KeyEvent.getMaxKeyCode() shr 16
        val firstOffset = TextUtils.indexOf("", "", 0) + 135
        val firstLength = (KeyEvent.getMaxKeyCode() shr 16) + 4
        val first = arrayOfNulls<Any>(1)
        decrypt(1 - keyCodeShift, firstOffset, false, "", firstLength, first)
        val v1 = (first[0] as String).intern()
        val secondRotation = 28 - (ViewConfiguration.getLongPressTimeout() shr 16)
        val secondOffset = Color.alpha(0) + 168
        val secondLength = 29 - TextUtils.getCapsMode("", 0, 0)
        val second = arrayOfNulls<Any>(1)
        decrypt(secondRotation, secondOffset, false, "", secondLength, second)
        val v3 = (second[0] as String).intern()
        // The current time is truncated to Int before it is passed. If the provider returns
        // anything other than a Set, the cast throws ClassCastException.
        val setX = DefaultSetProvider.provide(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        // Bounds 1 and 8, where ErrorCauseSource uses a FixedRule of 8.
        val v4 = RangeRule(RuleType.RANGE, 1, 8)
        val v6 = SourceMode.DEFAULT
        val thirdRotation = 7 - ExpandableListView.getPackedPositionType(0L)
        val thirdOffset = ((Process.getThreadPriority(0) + 20) shr 6) + 170
        val thirdLength = 72 - Color.green(0)
        val third = arrayOfNulls<Any>(1)
        decrypt(thirdRotation, thirdOffset, false, "", thirdLength, third)
        val v7 = (third[0] as String).intern()
        return SourceDefinition(v1, v3, setX, v4, v6, v7)
    }

    companion object {
        // Table from which the names of reflectively called methods are rebuilt
        private val encodedNames: ByteArray? = byteArrayOf()

        /**
         * Passed as the second int argument on every call to the per-char method.
         */
        private const val SHIFT_KEY = -952213120

        val INSTANCE = ClearButtonSource()

        // Shifts each char by offset and passes it through a dynamically loaded method,
        // then optionally rotates and reverses the result
        private fun decrypt(rotation: Int, offset: Int, reverse: Boolean, encrypted: String, length: Int, out: Array<Any?>) {
            val source = encrypted.toCharArray()
            val state = ShiftCipherState()
            var result = CharArray(length)
            // This loop never changes state.position itself, so it ends only because the
            // reflectively invoked advance method moves position toward length.
            state.position = 0
            while (true) {
                val position = state.position
                if (position >= length) {
                    // This is a left rotation, with result[i] = copy[(i + rotation) mod length].
                    // For example, "abcde" with rotation 2 gives "cdeab". A rotation of zero or
                    // less leaves the order unchanged.
                    if (rotation > 0) {
                        state.rotation = rotation
                        val copy = CharArray(length)
                        System.arraycopy(result, 0, copy, 0, length)
                        val tail = state.rotation
                        System.arraycopy(copy, 0, result, length - tail, tail)
                        val head = state.rotation
                        System.arraycopy(copy, head, result, 0, length - head)
                    }
                    // The reversal reads result from the end into a new array. As in the main
                    // loop, the per-index step relies on the advance method.
                    if (reverse) {
                        val reversed = CharArray(length)
                        state.position = 0
                        while (true) {
                            val reversePosition = state.position
                            if (reversePosition >= length) {
                                result = reversed
                                break
                            }
                            reversed[reversePosition] = result[length - reversePosition - 1]
                            try {
                                val cache = DynamicLoader.methodCache
                                // The first use loads the class and resolves the method, and later
                                // calls reuse the cached Method. The main loop fills the same key,
                                // so either path may be the one that populates it.
                                var advanceMethod = cache[1146700402]
                                if (advanceMethod == null) {
                                    val loaded = DynamicLoader.loadClass(
                                        40 - KeyEvent.getDeadChar(0, 0),
                                        Color.blue(0).toChar(),
                                        Drawable.resolveOpacity(0, 0) + 475
                                    ) as Class<*>
                                    val start: Byte = 0
                                    val seed = start
                                    val name = arrayOfNulls<Any>(1)
                                    // With seed 0 the rebuilt name is one char long, so decodeName
                                    // writes only its starting value and never reads the table.
                                    decodeName(start, seed.toShort(), seed.toShort(), name)
                                    advanceMethod = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                    cache[1146700402] = advanceMethod
                                }
                                (advanceMethod as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                // Reflection wraps exceptions thrown inside the target in
                                // InvocationTargetException, so the cause is rethrown to surface
                                // the original error. Throwables that have no cause propagate
                                // unchanged.
                                throw e.cause ?: e
                            }
                        }
                    }
                    out[0] = String(result)
                    return
                }
                state.current = source[position]
                // The shift is plain char arithmetic. For example, offset 100 and char code 20
                // give code 120, which is stored here and then replaced by the loaded method's
                // result.
                val shifted = (offset + state.current.code).toChar()
                result[position] = shifted
                val cache = DynamicLoader.methodCache
                val decoded = try {
                    // This key holds the (int, int) method that maps a shifted code and SHIFT_KEY
                    // to the decoded char.
                    var shiftMethod = cache[-1852852329]
                    if (shiftMethod == null) {
                        val classId = 43 - Process.getGidForName("")
                        val actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val loaded = DynamicLoader.loadClass(
                            classId,
                            (actionKeyTimeout.sign + 46745).toChar(),
                            725 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        val start: Byte = 1
                        val seed = (start - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(start, seed.toShort(), seed.toShort(), name)
                        val intType = Int::class.javaPrimitiveType
                        shiftMethod = loaded.getMethod(name[0] as String, intType, intType)
                        cache[-1852852329] = shiftMethod
                    }
                    (shiftMethod as Method).invoke(null, shifted.code, SHIFT_KEY) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                result[position] = decoded
                try {
                    // This is the same cache key as in the reverse branch, so whichever path runs
                    // first pays for the load. The method receives state twice and is expected to
                    // move state.position forward.
                    var advanceMethod = cache[1146700402]
                    if (advanceMethod == null) {
                        val loaded = DynamicLoader.loadClass(
                            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 40,
                            (Process.getGidForName("") + 1).toChar(),
                            475 - TextUtils.getOffsetBefore("", 0)
                        ) as Class<*>
                        val start: Byte = 0
                        val seed = start
                        val name = arrayOfNulls<Any>(1)
                        decodeName(start, seed.toShort(), seed.toShort(), name)
                        advanceMethod = loaded.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = advanceMethod
                    }
                    (advanceMethod as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Rebuilds a method name by summing deltas from encodedNames; chars are the low bytes
        private fun decodeName(start: Byte, seed: Short, offset: Short, out: Array<Any?>) {
            // In this function, seed sets the length (seed * 4 + 1) and offset sets where reading
            // starts (offset * 4 + 4). Each later byte is the previous value plus the next table
            // delta, truncated to a byte.
            val table = encodedNames
            val length = seed * 4 + 1
            var value = 109 - start
            var index = offset * 4 + 4
            val bytes = ByteArray(length)
            val last = length - 1
            var position = 0
            // When the table is null, the start index and value shift by one and by last. Any name
            // longer than one char would then fail on table!!.
            if (table == null) {
                index++
                value += last
            }
            while (true) {
                bytes[position] = value.toByte()
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                val delta = table!![index]
                index++
                value += delta
            }
        }
    }

}
