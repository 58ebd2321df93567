/*
 * Pairs a source string with a key string and passes each to CodeChecks.check when an instance is
 * built, and compares and hashes instances by both strings. Its text form comes from a private
 * decode routine. That routine runs a fixed character table through static methods found by
 * reflection, cuts a slice from it and may transform each char according to a mask. It then
 * rotates, reverses and shifts the result. Each resolved Method is stored in
 * ReflectionCache.methodCache under a fixed integer key, so the lookup and the building of its
 * name run only on the first call that uses that key.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class Footer(private val sourceValue: String, private val keyValue: String) {
    init {
        CodeChecks.check(sourceValue)
        CodeChecks.check(keyValue)
    }

    val source: String
        get() = sourceValue

    val key: String
        get() = keyValue

    override fun toString(): String {
        val out = arrayOfNulls<Any>(1)
        // decode writes its result into out[0], and intern() returns the pooled instance, so equal
        // texts share one String object.
        decode(false, intArrayOf(), "", out)
        return (out[0] as String).intern()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        // Only another Footer can be equal, and then both its source and its key must match.
        if (other !is Footer) {
            return false
        }
        if (sourceValue != other.sourceValue) {
            return false
        }
        return keyValue == other.keyValue
    }

    override fun hashCode(): Int {
        // Uses the usual multiply-by-31 pattern over both fields, so two Footers that equals
        // accepts always get the same hash.
        return sourceValue.hashCode() * 31 + keyValue.hashCode()
    }

    companion object {
        private val charTable = charArrayOf()

        private var nameTable: ByteArray? = byteArrayOf()

        // Builds a string from a slice of the character table, mapped through cached reflective calls.
        private fun decode(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            // params must hold at least four ints, read as offset, length, shift and rotation in
            // that order, and offset plus length must stay within the table or arraycopy throws.
            val maskBytes = mask?.toByteArray(Charsets.ISO_8859_1)
            // state.index is the loop counter shared by the mask, reverse and shift passes.
            val state = DecodeState()
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var table = charTable
            val mapped = CharArray(table.size)
            // Every table char is first mapped through a one-argument static method, and the
            // mapped table replaces the original before the slice is copied.
            for (i in table.indices) {
                mapped[i] = try {
                    // The lookup runs only while the cache slot is empty, so later iterations and
                    // later calls reuse the stored Method.
                    var method = ReflectionCache.methodCache[436394827]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            51 - (ViewConfiguration.getPressedStateDuration() shr 16),
                            (View.getDefaultSize(0, 0) + 15254).toChar(),
                            TextUtils.getCapsMode("", 0, 0) + 424
                        ) as Class<*>
                        val seed: Byte = -1
                        val name = arrayOfNulls<Any>(1)
                        decodeName(seed, (seed.toInt() and 0x13).toByte(), 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[436394827] = method
                    }
                    (method as Method).invoke(null, table[i].code) as Char
                } catch (e: Throwable) {
                    // Reflective invocation wraps any thrown exception, so the cause is rethrown
                    // to surface the underlying error.
                    throw e.cause ?: e
                }
            }
            table = mapped

            var chars = CharArray(length)
            System.arraycopy(table, offset, chars, 0, length)
            if (maskBytes != null) {
                val masked = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                // Each output char depends on its mask byte and on the previous output char, so
                // the positions must be handled in order. A mask byte of 1 selects the second
                // method and any other value selects the first. This loop does not increment
                // state.index itself; the index only advances through the reflective call on state
                // further down.
                while (state.index < length) {
                    val index = state.index
                    if (maskBytes[index].toInt() != 1) {
                        masked[index] = try {
                            var method = ReflectionCache.methodCache[2014389375]
                            if (method == null) {
                                val owner = ReflectionCache.loadClass(
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 69,
                                    ((Process.myPid() shr 22) + 32226).toChar(),
                                    934 - (ViewConfiguration.getTouchSlop() shr 8)
                                ) as Class<*>
                                val seed: Byte = -1
                                val step = (seed + 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed, step, step.toInt(), name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[2014389375] = method
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        masked[index] = try {
                            var method = ReflectionCache.methodCache[927710185]
                            if (method == null) {
                                val complexValue = TypedValue.complexToFloat(0)
                                val owner = ReflectionCache.loadClass(
                                    34 - Drawable.resolveOpacity(0, 0),
                                    (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1).toChar(),
                                    (ViewConfiguration.getFadingEdgeLength() shr 16) + 1194
                                ) as Class<*>
                                val seed: Byte = -1
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed, (seed.toInt() and 0x12).toByte(), 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                ReflectionCache.methodCache[927710185] = method
                            }
                            (method as Method).invoke(null, chars[index].code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // The char just written becomes the chained input for the next position, while
                    // the first position uses the zero char.
                    previous = masked[state.index]
                    try {
                        var method = ReflectionCache.methodCache[625315228]
                        if (method == null) {
                            method = (ReflectionCache.loadClass(
                                51 - (ViewConfiguration.getLongPressTimeout() shr 16),
                                (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                                40 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            ReflectionCache.methodCache[625315228] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = masked
            }

            // Rotates left by rotation positions. With length 5 and rotation 2, split is 3 and
            // abcde becomes cdeab. rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Reverses the char order, so abc becomes cba.
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val i = state.index
                    reversed[i] = chars[length - i - 1]
                    state.index = i + 1
                }
                chars = reversed
            }

            // Subtracts shift from each char code, so d with a shift of 3 becomes a.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    val i = state.index
                    chars[i] = chars[i] - shift
                    state.index = i + 1
                }
            }
            out[0] = String(chars)
        }

        // Builds a method name from the byte table.
        private fun decodeName(base: Byte, step: Byte, count: Int, out: Array<Any?>) {
            // The first byte depends on step alone, and each later byte subtracts the next table
            // entry from the previous value.
            var value = 122 - step * 3
            // A count of 0 gives size 1, so the loop stores a single byte and returns without
            // reading the table.
            val size = 1 - count * 3
            // position is incremented before each store, so the first table entry read is at index
            // base plus 5.
            var position = base + 4
            val table = nameTable
            val bytes = ByteArray(size)
            var index = 0
            // When there is no table, the start value is lowered by size.
            if (table == null) {
                value += -size
            }
            while (true) {
                position++
                bytes[index] = value.toByte()
                if (++index == size) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![position]
            }
        }
    }
}
