/*
 * Writes each StrictMode violation it receives to the verbose log, with the tag and a message
 * prefix built by decode at run time on every call. decode first maps each char of the key grid
 * and the width key through a char-mapping helper. It then rebuilds the text pair by pair using
 * grid rows and columns, and XORs every result char. The helpers are found by reflection through
 * ProtectedClasses and stored in ProtectedClasses.methodCache under int keys, so each lookup
 * happens once per key. One CipherState per decode call carries the pair index, chars, rows and
 * columns between the local code and those helpers.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.os.strictmode.Violation
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.math.sign

internal object ViolationLogger : (Violation) -> Unit {
    /**
     * Deltas read by methodName starting at index 4; with a lengthSeed of 0 none are read.
     */
    private val nameBytes = byteArrayOf()

    /**
     * Mapped through the same char helper as the grid; the code of the result is the row width
     * used for every grid index.
     */
    private val keyWidth: Char = '\u59cd'

    /**
     * Row-major cipher grid; decode maps a copy of it on each call and leaves this array
     * unchanged.
     */
    private val keyGrid = charArrayOf()

    /**
     * Lets this object serve as the (Violation) -> Unit listener that ViolationHandler holds.
     */
    override fun invoke(violation: Violation) {
        log(violation)
    }

    fun log(violation: Violation) {
        val tagShift = (TextUtils.indexOf("", '0', 0) + 37).toByte()
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // The length is 11 minus the sign of the boot clock, so it is 10 whenever
        // elapsedRealtimeNanos is positive; intern returns the pooled instance, so repeated calls
        // share one tag string.
        val tag = decode(tagShift, "", 11 - elapsedRealtimeNanos.sign).intern()
        val builder = StringBuilder()
        // Color.red(0) is 0, so the message shift is 124.
        val messageShift = (Color.red(0) + 124).toByte()
        val messageLength = 10 - TextUtils.indexOf("", '0', 0)
        val message = decode(messageShift, "", messageLength).intern()
        // The decoded prefix is followed by the violation's toString().
        Log.v(tag, builder.append(message).append(violation).toString())
    }

    // Decodes a string enciphered in character pairs over the key grid.
    private fun decode(shift: Byte, encoded: String, length: Int): String {
        // Indexes up to length - 1 are read, so encoded must hold at least length chars.
        val chars = encoded.toCharArray()
        val state = CipherState()
        var grid = keyGrid
        val size = grid.size
        val converted = CharArray(size)
        for (position in 0 until size) {
            val c = grid[position]
            val value = try {
                val args = arrayOf<Any?>(c.code)
                val cache = ProtectedClasses.methodCache
                // On a miss, a class is loaded from values built out of platform calls, and its
                // one-int-parameter method is cached; the width lookup below uses the same key, so
                // whichever runs first fills it.
                var method = cache[-2089971396]
                if (method == null) {
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val type = ProtectedClasses.loadClass(
                        (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1) + 37,
                        (58893 - elapsedRealtimeNanos.sign).toChar(),
                        2037 - TextUtils.indexOf("", "", 0, 0)
                    ) as Class<*>
                    method = type.getMethod(methodName(0, 0, 0.toByte()), Int::class.javaPrimitiveType)
                    cache[-2089971396] = method
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                // Reflective calls wrap the helper's exception, so the cause is rethrown to
                // surface the original failure.
                throw e.cause ?: e
            }
            converted[position] = value
        }
        // Every grid read below uses the mapped copy, not keyGrid.
        grid = converted

        val width = try {
            val args = arrayOf<Any?>(keyWidth.code)
            val cache = ProtectedClasses.methodCache
            var method = cache[-2089971396]
            if (method == null) {
                val classLength = (ViewConfiguration.getScrollDefaultDelay() shr 16) + 38
                val maxVolume = AudioTrack.getMaxVolume()
                val type = ProtectedClasses.loadClass(
                    classLength,
                    (58893 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                    ExpandableListView.getPackedPositionType(0L) + 2037
                ) as Class<*>
                method = type.getMethod(methodName(0, 0, 0.toByte()), Int::class.javaPrimitiveType)
                cache[-2089971396] = method
            }
            ((method as Method).invoke(null, *args) as Char).code
        } catch (e: Throwable) {
            throw e.cause ?: e
        }

        // Pairs cover 0 until pairEnd. For length 11, pairEnd is 10 and out[10] is chars[10] minus
        // shift, while pairs run 0–1 through 8–9.
        val out = CharArray(length)
        val pairEnd: Int
        if (length % 2 != 0) {
            pairEnd = length - 1
            out[pairEnd] = (chars[pairEnd].code - shift).toChar()
        } else {
            pairEnd = length
        }
        // Runs only when there is at least one full pair.
        if (pairEnd > 1) {
            state.index = 0
            while (state.index < pairEnd) {
                val index = state.index
                val first = chars[index]
                state.firstChar = first
                val second = chars[index + 1]
                state.secondChar = second
                // An identical pair skips the grid, and both chars are only shifted.
                if (first == second) {
                    out[index] = (first.code - shift).toChar()
                    out[index + 1] = (second.code - shift).toChar()
                } else {
                    // The helper gets the state and the width and returns an int compared with
                    // secondColumn. The code after it reads firstRow, secondRow and firstColumn
                    // from state, so it relies on the call leaving them set.
                    val column = try {
                        val args = arrayOf<Any?>(
                            state, state, width, state, state, width, state,
                            state, width, state, state, width, state
                        )
                        val cache = ProtectedClasses.methodCache
                        var method = cache[-2029485309]
                        if (method == null) {
                            val classLength = 48 - TextUtils.indexOf("", "", 0, 0)
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ProtectedClasses.loadClass(
                                classLength,
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                View.resolveSize(0, 0) + 2728
                            ) as Class<*>
                            val name = methodName(0, 0, 1.toByte())
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf<Class<*>?>(
                                Any::class.java, Any::class.java, intType, Any::class.java,
                                Any::class.java, intType, Any::class.java, Any::class.java,
                                intType, Any::class.java, Any::class.java, intType, Any::class.java
                            )
                            method = type.getMethod(name, *parameterTypes)
                            cache[-2029485309] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    val secondColumn = state.secondColumn
                    // Three cases follow: same row, differing row and column, or same column,
                    // which is handled by a second helper.
                    if (column != secondColumn) {
                        val firstRow = state.firstRow
                        val secondRow = state.secondRow
                        if (firstRow == secondRow) {
                            // Adding width - 1 before the modulo moves the column one step left
                            // without going negative; with width 5, column 0 becomes 4.
                            state.firstColumn = (state.firstColumn + width - 1) % width
                            val shiftedFirst = state.firstColumn
                            state.secondColumn = (secondColumn + width - 1) % width
                            val shiftedSecond = state.secondColumn
                            val target = state.index
                            out[target] = grid[firstRow * width + shiftedFirst]
                            out[target + 1] = grid[secondRow * width + shiftedSecond]
                        } else {
                            // Each char takes the other's column in its own row: the first reads
                            // (firstRow, secondColumn) and the second reads (secondRow,
                            // firstColumn).
                            val swapped = secondRow * width + state.firstColumn
                            val target = state.index
                            out[target] = grid[firstRow * width + secondColumn]
                            out[target + 1] = grid[swapped]
                        }
                    } else {
                        // The second helper returns the grid index for the first char; the second
                        // char's index is read from state after that call.
                        val shiftedIndex = try {
                            val args = arrayOf<Any?>(
                                state, state, width, width, state, state,
                                width, width, state, width, state
                            )
                            val cache = ProtectedClasses.methodCache
                            var method = cache[1124461150]
                            if (method == null) {
                                val type = ProtectedClasses.loadClass(
                                    53 - TextUtils.getOffsetAfter("", 0),
                                    Color.blue(0).toChar(),
                                    1053 - (ViewConfiguration.getEdgeSlop() shr 16)
                                ) as Class<*>
                                val name = methodName(0, 0, 2.toByte())
                                val intType = Int::class.javaPrimitiveType
                                val parameterTypes = arrayOf<Class<*>?>(
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, Any::class.java, intType, intType,
                                    Any::class.java, intType, Any::class.java
                                )
                                method = type.getMethod(name, *parameterTypes)
                                cache[1124461150] = method
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val below = state.secondRow * width + state.secondColumn
                        val target = state.index
                        out[target] = grid[shiftedIndex]
                        out[target + 1] = grid[below]
                    }
                }
                // Steps one pair; the loop ends exactly at pairEnd because pairEnd is even.
                state.index += 2
            }
        }
        for (position in 0 until length) {
            // XOR applies to every output char, including the odd tail and identical pairs.
            out[position] = (out[position].code xor 0x359a).toChar()
        }
        return String(out)
    }

    /**
     * Builds a name of 1 - 3 × lengthSeed bytes: the first byte is 116 - 2 × valueSeed, and each
     * later one subtracts the next nameBytes delta. Seeds 0, 1 and 2 give three distinct one-char
     * names. A positive lengthSeed makes the length negative and the array allocation throws.
     */
    private fun methodName(lengthSeed: Int, offsetSeed: Int, valueSeed: Byte): String {
        var value = 116 - valueSeed * 2
        val length = 1 - lengthSeed * 3
        val bytes = nameBytes
        var offset = offsetSeed * 3 + 4
        val out = ByteArray(length)
        val last = length - 1
        var position = 0
        while (true) {
            out[position] = value.toByte()
            if (position == last) {
                // ISO_8859_1 turns each byte into exactly one char.
                return String(out, Charsets.ISO_8859_1)
            }
            position++
            val delta = bytes[offset]
            // The byte is sign-extended before subtraction, and toByte on the next write keeps
            // only the low eight bits.
            offset++
            value += -delta
        }
    }
}
