/*
 * Holds a list of strings and a list of EncodedItem values, and gives them value semantics.
 * toString places both lists between label texts that decodeString builds at runtime. decodeString
 * maps each input char through a static method that is loaded by reflection and cached in
 * MethodInvoker.methodCache under a fixed integer key, then rotates the buffer and, if asked,
 * reverses it. decodeBytes builds the looked-up method names from stringTable. equals goes through
 * dispatchEquals to compareFields, and hashCode combines the same two lists so equal instances
 * hash alike.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

class StringItemPair(
    val stringParts: List<String>,
    val itemParts: List<EncodedItem>
) {
    override fun toString(): String {
        val builder = StringBuilder()
        val complexToFloat = TypedValue.complexToFloat(0)
        // A one-slot out-parameter: decodeString returns nothing and writes its result into slot
        // 0.
        val prefix = arrayOfNulls<Any>(1)
        decodeString(
            20 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1),
            121 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            true,
            "",
            TextUtils.getTrimmedLength("") + 30,
            prefix
        )
        // Appending a List uses its toString, so stringParts ["a", "b"] appears as "[a, b]".
        val withStrings = builder.append((prefix[0] as String).intern()).append(stringParts)
        val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
        val separator = arrayOfNulls<Any>(1)
        decodeString(
            8 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1),
            112 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
            true,
            "",
            Drawable.resolveOpacity(0, 0) + 13,
            separator
        )
        // The same out-slot pattern supplies the text between the two lists, and a literal ')'
        // closes the output.
        return withStrings.append((separator[0] as String).intern()).append(itemParts).append(')').toString()
    }

    companion object {
        /**
         * Byte source for decodeBytes; index 3 also seeds the arguments used to name each
         * reflected method.
         */
        private val stringTable: ByteArray? = byteArrayOf()
        private val stringKey: Int = 0xA5
        /**
         * Passed with every char code as the second argument of the reflected transform method.
         */
        private var seedConst: Int = -952213028

        // Builds a string from the byte table; each byte becomes one char with a zero high byte.
        private fun decodeBytes(b: Byte, i: Int, i1: Int, os: Array<Any?>) {
            // The output length is 1 - 4*i, so i must be zero or negative; for example i = -2
            // yields 9 bytes, and any positive i gives a negative size and throws.
            val i2 = 1 - i * 4
            val bs = stringTable
            // Read cursor. It is pre-incremented before use, so the first table byte read is at b
            // + 5.
            var i3 = b + 4
            // Running sum. The first output byte is 109 - i1, and each later byte adds the next
            // table byte to the previous value, wrapping as a byte.
            var i4 = 109 - i1
            val bs1 = ByteArray(i2)
            val i5 = i2 - 1
            var i6: Int
            if (bs == null) {
                i6 = 0
                i4 = i3 + i4
            } else {
                i6 = 0
            }
            while (true) {
                i3++
                bs1[i6] = i4.toByte()
                if (i6 == i5) {
                    // Masking with 0xff keeps negative bytes as chars 128–255 instead of
                    // sign-extending them.
                    os[0] = String(CharArray(bs1.size) { (bs1[it].toInt() and 0xff).toChar() })
                    return
                }
                i6++
                i4 = bs!![i3] + i4
            }
        }

        // Decodes a string char by char through reflectively loaded helpers, then optionally rotates and reverses it.
        private fun decodeString(shift: Int, base: Int, flag: Boolean, input: String?, length: Int, result: Array<Any?>) {
            val chars = input?.toCharArray()
            // Holds the cursor, the current char and the shift. It is passed to the reflected
            // advance method, and nothing else in this loop changes state.index, so the loop ends
            // only when that method moves the index forward.
            val state = CharState()
            var buf = CharArray(length)
            state.index = 0
            while (true) {
                val index = state.index
                if (index >= length) {
                    // Rotates left by shift. For length 5 and shift 2, "abcde" becomes "cdeab". A
                    // shift larger than length makes arraycopy throw, and a shift of zero or less
                    // skips the rotation.
                    if (shift > 0) {
                        state.shift = shift
                        val tmp = CharArray(length)
                        System.arraycopy(buf, 0, tmp, 0, length)
                        val s1 = state.shift
                        System.arraycopy(tmp, 0, buf, length - s1, s1)
                        val s2 = state.shift
                        System.arraycopy(tmp, s2, buf, 0, length - s2)
                    }
                    // Reverses the rotated buffer into tmp, so "cdeab" becomes "baedc".
                    if (flag) {
                        val tmp = CharArray(length)
                        state.index = 0
                        while (true) {
                            val i = state.index
                            if (i >= length) {
                                buf = tmp
                                break
                            }
                            tmp[i] = buf[length - i - 1]
                            try {
                                val cache = MethodInvoker.methodCache
                                // Uses the same cache key as the main loop, so whichever path runs
                                // first stores the method and the other reuses it.
                                var advance = cache[1146700402]
                                if (advance == null) {
                                    val complexToFloat = TypedValue.complexToFloat(0)
                                    val cls = MethodInvoker.loadClass(
                                        (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 40,
                                        Color.green(0).toChar(),
                                        475 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                    ) as Class<*>
                                    // The method name comes from stringTable[3] + 1 and the next
                                    // byte value. Both are computed as bytes, so they wrap at 127.
                                    val b = (stringTable!![3] + 1).toByte()
                                    val b1 = (b + 1).toByte()
                                    val s = arrayOfNulls<Any>(1)
                                    decodeBytes(b, b1.toInt(), b1.toInt(), s)
                                    // Looked up as a static method with two Object parameters,
                                    // which is why invoke receives null as its receiver.
                                    advance = cls.getMethod(s[0] as String, Any::class.java, Any::class.java)
                                    cache.put(1146700402, advance)
                                }
                                (advance as Method).invoke(null, state, state)
                            } catch (e: Throwable) {
                                // Rethrows the underlying cause instead of the reflection wrapper.
                                // A throwable with no cause is rethrown as it is.
                                throw e.cause ?: e
                            }
                        }
                    }
                    result[0] = String(buf)
                    return
                }

                // A null input fails here unless length is 0.
                state.lastChar = chars!![index]
                // The base offset is added to the char code and truncated to 16 bits; for example
                // base 121 with 'A' (65) gives char 186.
                val c = (base + state.lastChar.code).toChar()
                buf[index] = c
                val charValue: Char
                try {
                    val cache = MethodInvoker.methodCache
                    // Uses a separate cache key for the transform, which takes two ints and
                    // returns a boxed char.
                    var transform = cache[-1852852329]
                    if (transform == null) {
                        val cls = MethodInvoker.loadClass(
                            Gravity.getAbsoluteGravity(0, 0) + 44,
                            (KeyEvent.getModifierMetaStateMask().toByte() + 46747).toChar(),
                            725 - (ViewConfiguration.getTouchSlop() shr 8)
                        ) as Class<*>
                        val b = (stringTable!![3] + 1).toByte()
                        val b1 = (b + 1).toByte()
                        val s = arrayOfNulls<Any>(1)
                        // The third argument is one higher than in the advance lookup, so the
                        // accumulator starts one lower and the resulting name differs.
                        decodeBytes(b, b1.toInt(), (b1 + 1).toByte().toInt(), s)
                        transform = cls.getMethod(s[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        cache.put(-1852852329, transform)
                    }
                    charValue = (transform as Method).invoke(null, c.code, seedConst) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                buf[index] = charValue

                try {
                    val cache = MethodInvoker.methodCache
                    var advance = cache[1146700402]
                    if (advance == null) {
                        val cls = MethodInvoker.loadClass(
                            40 - (android.os.Process.myPid() shr 22),
                            (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toChar(),
                            TextUtils.indexOf("", "", 0, 0) + 475
                        ) as Class<*>
                        val b = (stringTable!![3] + 1).toByte()
                        val b1 = (b + 1).toByte()
                        val s = arrayOfNulls<Any>(1)
                        decodeBytes(b, b1.toInt(), b1.toInt(), s)
                        advance = cls.getMethod(s[0] as String, Any::class.java, Any::class.java)
                        cache.put(1146700402, advance)
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        /**
         * os[0] must be a StringItemPair, or the cast throws. The result is a Boolean boxed as
         * Any.
         */
        private fun compareFields(os: Array<Any?>): Any {
            val self = os[0] as StringItemPair
            val other = os[1]
            if (self === other) {
                return true
            } else if (other !is StringItemPair) {
                return false
            } else if (self.stringParts != other.stringParts) {
                return false
            } else if (self.itemParts != other.itemParts) {
                return false
            } else return true
        }

        /**
         * salt, inverseSalt and identity are not used, so the result depends only on args.
         */
        @JvmStatic
        fun dispatchEquals(args: Array<Any?>, salt: Int, inverseSalt: Int, identity: Int): Any? {
            return compareFields(args)
        }
    }

    override fun equals(other: Any?): Boolean {
        // The unchecked cast holds because compareFields returns only true or false.
        return dispatchEquals(arrayOf(this, other), 1156654173, -1156654173, System.identityHashCode(this)) as Boolean
    }

    override fun hashCode(): Int {
        // Combines the same fields that equals compares; for example, list hashes 1 and 2 give 33.
        // Int overflow wraps silently.
        return stringParts.hashCode() * 31 + itemParts.hashCode()
    }
}
