/*
 * Acts as a three-argument function reference bound to a receiver, forwarding a level, message and
 * throwable to ErrorReporter.dispatch. Each construction computes the reference's name and
 * signature strings with decrypt, reading from the companion's encoded tables. decrypt first maps
 * every table character and the width character through a method found by reflection. It then
 * rebuilds the output two characters at a time from row and column positions held in a shared
 * CipherState. decodeName builds the method names used for those lookups from keyBytes, and
 * ClassResolver.methodCache keeps each found Method under a fixed integer key, so each lookup runs
 * once.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

internal class ErrorCallback(receiver: Any?) :
    FunctionReferenceImpl(3, receiver, ErrorReporter::class.java, referenceName(), referenceSignature(), 0),
    Function3<Int, String?, Throwable?, Any?> {
    override fun invoke(p1: Int, p2: String?, p3: Throwable?) = report(p1, p2, p3)

    fun report(level: Int, message: String?, error: Throwable?) {
        // The receiver is cast to ErrorReporter, so a receiver of any other type fails here with
        // ClassCastException; level is passed both inside the array and as the last argument.
        ErrorReporter.dispatch(arrayOf<Any?>(receiver as ErrorReporter, level, message, error), -755979583, 755979583, level)
    }

    companion object {
        /**
         * Holds the step values that decodeName adds to its running byte value.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        /**
         * Passed through the same mapping method as the table to produce the table's row width.
         */
        private val encodedWidth: Char = '\u59cc'
        /**
         * Holds the square substitution grid; when it is null the mapping pass is skipped and
         * table stays null.
         */
        private val encodedTable: CharArray? = charArrayOf()

        private fun referenceName(): String {
            val threadTime = SystemClock.currentThreadTimeMillis()
            // The sign of the thread time picks the shift: 79 below -1, 80 at exactly -1, 81
            // otherwise.
            val shift = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 80).toByte()
            // A packed position of 0 has group 0, so length is 11.
            val length = 11 - ExpandableListView.getPackedPositionGroup(0L)
            val out = arrayOfNulls<Any>(1)
            decrypt(shift, "", length, out)
            // intern returns the canonical instance, so equal results share one String.
            return (out[0] as String).intern()
        }

        private fun referenceSignature(): String {
            val cpuTime = Process.getElapsedCpuTime()
            // The CPU-time sign gives 20, 21 or 22; for any positive elapsed time the shift is 22.
            val shift = ((if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 21).toByte()
            // Color.green(0) is 0, so length is 54.
            val length = 54 - Color.green(0)
            val out = arrayOfNulls<Any>(1)
            decrypt(shift, "", length, out)
            return (out[0] as String).intern()
        }

        // Decodes character pairs through a square substitution table, then applies a fixed XOR mask.
        private fun decrypt(shift: Byte, text: String?, length: Int, out: Array<Any?>) {
            val chars: CharArray? = text?.toCharArray()
            // The state is passed as an argument to the reflective calls below and read back
            // afterwards, so it carries pair positions between this method and those calls.
            val state = CipherState()
            var table: CharArray? = encodedTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val c = table[index]
                    val value = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[-2089971396]
                        if (method == null) {
                            val friction = ViewConfiguration.getScrollFriction()
                            // On an empty string indexOf and lastIndexOf both return -1, so with
                            // positive scroll friction the arguments come to 38, 58892 and 2037.
                            val owner = ClassResolver.loadClass(
                                37 - TextUtils.indexOf("", '0', 0),
                                (58893 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)).toChar(),
                                TextUtils.lastIndexOf("", '0', 0, 0) + 2038,
                            ) as Class<*>
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(2, 0, 0, nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache[-2089971396] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // Unwraps the InvocationTargetException so the target's own exception
                        // reaches the caller.
                        throw e.cause ?: e
                    }
                    decoded[index] = value
                }
                // Replaces only the local reference; encodedTable keeps its stored contents for
                // later calls.
                table = decoded
            }

            val widthChar = try {
                val cache = ClassResolver.methodCache
                var method = cache[-2089971396]
                if (method == null) {
                    val owner = ClassResolver.loadClass(
                        38 - (Process.myPid() shr 22),
                        (58892 - View.getDefaultSize(0, 0)).toChar(),
                        2037 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(2, 0, 0, nameOut)
                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                    cache[-2089971396] = method
                }
                (method as Method).invoke(null, encodedWidth.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Table cells are addressed as row * width + column.
            val width = widthChar.code

            val result = CharArray(length)
            val pairedLength: Int
            // For odd lengths the last character is only shifted down and the pair loop covers the
            // rest; length 11 gives pairedLength 10 and result[10] = chars[10] - shift.
            if (length % 2 != 0) {
                pairedLength = length - 1
                result[pairedLength] = (chars!![pairedLength].code - shift).toChar()
            } else {
                pairedLength = length
            }

            if (pairedLength > 1) {
                state.index = 0
                while (true) {
                    var position = state.index
                    if (position >= pairedLength) {
                        break
                    }
                    state.firstChar = chars!![position]
                    state.secondChar = chars[position + 1]
                    // Two equal characters skip the table lookup and are each shifted down by
                    // shift.
                    if (state.firstChar == state.secondChar) {
                        result[position] = (state.firstChar.code - shift).toChar()
                        // Only the local position moves here; state.index still advances by 2 at
                        // the end of the loop.
                        position++
                        result[position] = (state.secondChar.code - shift).toChar()
                    } else {
                        // The code reads state's rows and columns after this call without setting
                        // them itself, and compares the returned Int with state.secondColumn.
                        val located = try {
                            val cache = ClassResolver.methodCache
                            var method = cache[-2029485309]
                            if (method == null) {
                                val owner = ClassResolver.loadClass(
                                    48 - Color.red(0),
                                    View.resolveSizeAndState(0, 0, 0).toChar(),
                                    2728 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                ) as Class<*>
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(1, 0, 0, nameOut)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType,
                                    objectType, intType, objectType, objectType, intType, objectType,
                                )
                                cache[-2029485309] = method
                            }
                            (method as Method).invoke(
                                null,
                                state, state, width, state, state, width, state, state, width, state, state, width, state,
                            ) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        // When the returned value matches the second column, the first output cell
                        // comes from a further reflective call and the second from the second row
                        // and column.
                        if (located == secondColumn) {
                            val firstIndex = try {
                                val cache = ClassResolver.methodCache
                                var method = cache[1124461150]
                                if (method == null) {
                                    val owner = ClassResolver.loadClass(
                                        Color.green(0) + 53,
                                        View.combineMeasuredStates(0, 0).toChar(),
                                        -16776163 - Color.rgb(0, 0, 0),
                                    ) as Class<*>
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(0, 0, 0, nameOut)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod(
                                        nameOut[0] as String,
                                        objectType, objectType, intType, intType, objectType, objectType, intType,
                                        intType, objectType, intType, objectType,
                                    )
                                    cache[1124461150] = method
                                }
                                (method as Method).invoke(
                                    null,
                                    state, state, width, width, state, state, width, width, state, width, state,
                                ) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            // For example, width 5, secondRow 2 and secondColumn 3 give cell 13.
                            val secondIndex = state.secondRow * width + state.secondColumn
                            val index = state.index
                            result[index] = table!![firstIndex]
                            result[index + 1] = table[secondIndex]
                        } else {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // In a shared row both columns step back by one with wrap-around: with
                            // width 5, column 0 becomes (0 + 5 - 1) % 5 = 4.
                            if (firstRow == secondRow) {
                                state.firstColumn = (state.firstColumn + width - 1) % width
                                val firstColumn = state.firstColumn
                                // Uses the secondColumn value read before this branch as the
                                // starting point for the step back.
                                state.secondColumn = (secondColumn + width - 1) % width
                                val shiftedSecondColumn = state.secondColumn
                                val index = state.index
                                result[index] = table!![firstRow * width + firstColumn]
                                result[index + 1] = table[secondRow * width + shiftedSecondColumn]
                            } else {
                                val secondIndex = secondRow * width + state.firstColumn
                                val index = state.index
                                result[index] = table!![firstRow * width + secondColumn]
                                result[index + 1] = table[secondIndex]
                            }
                        }
                    }
                    // Moves to the next pair; the loop stops once index reaches pairedLength.
                    state.index += 2
                }
            }

            // The mask is applied last and to every position, including the unpaired final
            // character.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            // Callers read the result back from out[0], which is overwritten on every call.
            out[0] = String(result)
        }

        private fun decodeName(seed: Short, offset: Byte, count: Int, out: Array<Any?>) {
            // The running value starts at seed * 2 + 112, so seeds 0, 1 and 2 give 112, 114 and
            // 116.
            var value = seed * 2 + 112
            val data = keyBytes
            var position = offset * 2 + 4
            // Produces count * 2 + 1 bytes; with count 0 the single byte is the starting value,
            // and keyBytes is never read.
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            var index = 0
            if (data == null) {
                // A null key moves the start position forward by one and adds the old position to
                // the value before the loop.
                value += position
                position++
            }
            while (true) {
                val next = index + 1
                // toByte keeps only the low 8 bits, so running values above 255 wrap around.
                bytes[index] = value.toByte()
                if (next == size) {
                    // Each byte maps to the char with the same unsigned value.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each byte after the first adds the next key entry to the running value, so the
                // bytes form a cumulative sum.
                value += data!![position]
                position++
                index = next
            }
        }
    }
}
