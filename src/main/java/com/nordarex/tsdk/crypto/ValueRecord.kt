/*
 * ValueRecord holds a text, three nullable longs and a kind, and its toString builds its string by
 * running decode rather than returning a field. decode maps every packed character through a
 * static method found by reflection, copies a slice, and may then run a chained per-position
 * transform, a left rotation, a reversal and a subtraction, in that order. decodeName builds the
 * names used for those reflective lookups as running sums over nameBytes. Each lookup is cached in
 * DynamicClasses.methodCache under a fixed int key, so only the first call pays for reflection.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Process
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

/**
 * As a data class it gets equals, hashCode, copy and componentN over all five properties, but its
 * toString is replaced below.
 */
data class ValueRecord(
    val text: String,
    val valueA: Long?,
    val valueB: Long?,
    val valueC: Long?,
    val kind: RecordKind
) {
    /**
     * decode returns through a one-slot array, and the string is interned so that equal results
     * share one instance.
     */
    override fun toString(): String {
        val result = arrayOfNulls<Any>(1)
        decode(false, intArrayOf(), "", result)
        return (result[0] as String).intern()
    }

    private companion object {
        // Encoded bytes from which reflective method names are built
        private val nameBytes: ByteArray? = byteArrayOf()

        // Encoded characters of this class's string constants
        private val encodedChars: CharArray? = charArrayOf('\uc83f', '\uc85d')

        // Decodes a string constant from encodedChars; the result is stored in out[0]
        private fun decode(reverse: Boolean, params: IntArray, mask: String?, out: Array<Any?>) {
            // ISO_8859_1 turns each mask character into exactly one byte, so maskBytes lines up
            // index for index with the slice being decoded.
            val maskBytes = mask?.toByteArray(Charsets.ISO_8859_1)
            val cursor = CharCursor()
            // params holds, in order, the slice start in the source, the slice length, the shift,
            // and the rotation count.
            val offset = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            var source = encodedChars
            if (source != null) {
                // Each packed character is mapped on its own, with no dependence on its
                // neighbours, before any slice is taken.
                val mapped = CharArray(source.size)
                for (k in source.indices) {
                    val c = source[k]
                    mapped[k] = try {
                        val cache = DynamicClasses.methodCache
                        // The Method is looked up once for this key and then reused for every
                        // later character and every later call.
                        var method = cache[436394827]
                        if (method == null) {
                            val owner = DynamicClasses.findClass(
                                (ViewConfiguration.getJumpTapTimeout() shr 16) + 51,
                                ((ViewConfiguration.getTouchSlop() shr 8) + 15254).toChar(),
                                ViewConfiguration.getGlobalActionKeyTimeout().sign + 423
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        // A reflective call wraps what the target throws in an exception whose
                        // cause is the real error, so the cause is rethrown when there is one.
                        throw e.cause ?: e
                    }
                }
                source = mapped
            }
            // The slice runs from offset for length characters; arraycopy throws if that range
            // passes the end of the source.
            var chars = CharArray(length)
            System.arraycopy(source, offset, chars, 0, length)
            if (maskBytes != null) {
                val decoded = CharArray(length)
                cursor.index = 0
                // previous carries the decoded output of the prior position, so each position
                // depends on every one before it and the loop must run in order from zero.
                var previous = '\u0000'
                while (cursor.index < length) {
                    val position = cursor.index
                    val current = chars[position]
                    // A mask byte of 1 picks one two-argument method and any other byte picks a
                    // different one; each has its own cache key and name selector.
                    if (maskBytes[position] == 1.toByte()) {
                        decoded[position] = try {
                            val cache = DynamicClasses.methodCache
                            var method = cache[927710185]
                            if (method == null) {
                                val owner = DynamicClasses.findClass(
                                    33 - ExpandableListView.getPackedPositionForChild(0, 0).sign,
                                    Drawable.resolveOpacity(0, 0).toChar(),
                                    1194 - Color.green(0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[position] = try {
                            val cache = DynamicClasses.methodCache
                            var method = cache[2014389375]
                            if (method == null) {
                                val owner = DynamicClasses.findClass(
                                    Color.alpha(0) + 69,
                                    (32226 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                                    933 - ExpandableListView.getPackedPositionForChild(0, 0).sign
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x13, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[2014389375] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous takes the decoded character, not the input one, which feeds the
                    // chain for the next position.
                    previous = decoded[cursor.index]
                    // Advances the cursor to the next position
                    try {
                        val cache = DynamicClasses.methodCache
                        var method = cache[625315228]
                        if (method == null) {
                            method = (DynamicClasses.findClass(
                                50 - MotionEvent.axisFromString(""),
                                KeyEvent.keyCodeFromString("").toChar(),
                                41 - ((Process.getThreadPriority(0) + 20) shr 6)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // This rotates left by rotation places: with length 5, rotation 2 and "abcde",
            // copy[0..2) goes to the end and copy[2..5) to the front, giving "cdeab". A rotation
            // larger than length makes split negative and arraycopy throws.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal runs after the rotation, so swapping the two steps would give a different
            // string.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            // Each character code drops by the shift, so 'd' with a shift of 3 becomes 'a'; Char
            // minus Int wraps within 16 bits.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    chars[cursor.index] = chars[cursor.index] - params[2]
                    cursor.index++
                }
            }
            out[0] = String(chars)
        }

        // Builds a reflective method name from nameBytes; the result is stored in out[0]
        private fun decodeName(b: Byte, s: Short, i: Int, out: Array<Any?>) {
            // The selector i moves the first value by three per step, so i = 1 starts at 68 and i
            // = 0x13 starts at 122.
            var value = i * 3 + 65
            val source = nameBytes
            // With s = 0 the name is one byte long, and with b = 0 reading of nameBytes starts at
            // index 4.
            val size = 1 - s * 3
            var index = 4 - b * 3
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            // When nameBytes is null, the first value also absorbs the start index, and the index
            // moves on by one.
            if (source == null) {
                value = index++ + value
            }
            // Each pass writes the current value as one byte and then adds the next nameBytes
            // entry, so the bytes are running sums; with size 1 it returns after the first byte
            // without reading nameBytes, e.g. selector 1 gives a single character with code 68.
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // Each byte becomes one character with a zero high byte
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val step = source!![index]
                index++
                value += step
            }
        }
    }
}
