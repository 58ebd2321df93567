/*
 * Turns a Container into display text. When the registry holds an entry for the container, the
 * text joins the entry's details name, the label of its EntryDescriptor's source and its formatted
 * value, with decoded separators between them. Otherwise it is the container's own text followed
 * by a decoded suffix. Each separator comes from decodeString, a per-character loop whose steps
 * are helper methods loaded through CipherLoader by reflection and cached in
 * CipherLoader.methodCache under fixed keys.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal class ContainerTextFunction(
    private val color: ContainerRegistry,
) : (Container) -> CharSequence {
    /**
     * The registry lookup decides the branch: a non-null entry returns the joined text and never
     * reaches the fallback.
     */
    override fun invoke(container: Container): CharSequence {
        val source = color.find(container)

        val resolved = when {
            source != null ->
                StringBuilder().append(source.details().name())
                    .append(
                        decodeString(
                            i = ViewConfiguration.getMaximumDrawingCacheSize() shr 24,
                            s = "",
                            s1 = "\u0000\u0000\u0000\u0000",
                            s2 = "",
                            c = (View.MeasureSpec.getMode(0) + 48994).toChar(),
                        ).intern()
                    )
                    .append(
                        (ContainerEntry.dispatch(
                            arrayOf<Any?>(source),
                            1694133534,
                            -1694133530,
                            System.identityHashCode(source),
                        ) as EntryDescriptor).source().label()
                    )
                    .append(
                        decodeString(
                            i = MotionEvent.axisFromString("") + 1,
                            s = "",
                            s1 = "\u0000\u0000\u0000\u0000",
                            s2 = "",
                            c = (Color.alpha(0) + 49758).toChar(),
                        ).intern()
                    )
                    .append(ValueFormatter.format(source.value()))
                    .toString()

            else -> null
        }

        // resolved is null only when source is null, so this check mirrors the when above.
        if (resolved != null) {
            return resolved
        }

        // In the fallback, Kotlin's String?.plus writes "null" before the suffix if
        // Container.dispatch returns null.
        val text = Container.dispatch(
            arrayOf<Any?>(container),
            -523876338,
            523876338,
            System.identityHashCode(container),
        ) as String?
        return text + decodeString(
            i = ViewConfiguration.getScrollDefaultDelay() shr 16,
            s = "",
            s1 = "\u0000\u0000\u0000\u0000",
            s2 = "",
            c = (5015 - View.MeasureSpec.getSize(0)).toChar(),
        ).intern()
    }

    /**
     * Holds the seeds and mask that decodeString mixes into each output char, plus the table that
     * decodeName reads.
     */
    private companion object {
        /**
         * Each seed is XORed with MASK before use, so no seed enters the output on its own.
         */
        private val MASK: Long = 0x92F4E2A0773CBEFEuL.toLong()
        private const val SEED_CHAR = '\ubefe'
        private const val SEED_LONG = -7857406271031558402L
        private const val SEED_INT = 1363510948
        private val NAME_BYTES: ByteArray? = byteArrayOf()

        // Decodes an obfuscated string through helper methods that are looked up at runtime and cached.
        private fun decodeString(
            i: Int,
            s: String?,
            s1: String?,
            s2: String?,
            c: Char,
        ): String {
            // s becomes the working data, s1 the key, and s2 both sets the output length and
            // supplies the char XORed in at each position; all three must be non-null.
            val cs = s2?.toCharArray()
            val cs1 = s1?.toCharArray()
            val cs2 = s?.toCharArray()
            val cursor = ByteBufferCursor()
            val length = cs2!!.size
            val data = CharArray(length)
            val length1 = cs1!!.size
            val key = CharArray(length1)
            // The loop writes into these copies, never into the callers' arrays.
            System.arraycopy(cs2, 0, data, 0, length)
            System.arraycopy(cs1, 0, key, 0, length1)
            // c and i enter the computation only here, by shifting data[0] and key[2] before the
            // loop.
            data[0] = (data[0].code xor c.code).toChar()
            key[2] = (key[2].code + i).toChar()
            val length2 = cs!!.size
            val result = CharArray(length2)
            // cursor.position is the loop index, and the helpers also receive the cursor and read
            // it.
            cursor.position = 0

            // Each pass writes result[position], then advances position by one from whatever value
            // it holds after the helper calls.
            while (cursor.position < length2) {
                // Each helper is found through CipherLoader.loadClass and getMethod on its first
                // use, then stored in the cache under its key, so later passes and calls skip the
                // lookup.
                val cache = CipherLoader.methodCache
                // The first helper takes the cursor and returns the key index used for this pass.
                val keyIndex = try {
                    var method = cache[353130590]
                    if (method == null) {
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val helper = CipherLoader.loadClass(
                            (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 52,
                            (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                            TextUtils.indexOf("", "") + 1053,
                        ) as Class<*>
                        method = helper.getMethod(decodeName(0, 0, 0), Any::class.java)
                        cache[353130590] = method
                    }
                    (method as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    // Reflection wraps a helper's exception in InvocationTargetException;
                    // rethrowing its cause surfaces the helper's own exception, or the original
                    // throwable if it has no cause.
                    throw e.cause ?: e
                }
                // The second helper returns the index of the data and key slots that this pass
                // overwrites.
                val dataIndex = try {
                    var method = cache[-691465544]
                    if (method == null) {
                        val helper = CipherLoader.loadClass(
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 52,
                            (31654 - (ViewConfiguration.getEdgeSlop() shr 16)).toChar(),
                            TextUtils.getTrimmedLength("") + 2113,
                        ) as Class<*>
                        method = helper.getMethod(decodeName(0, 0, 1), Any::class.java)
                        cache[-691465544] = method
                    }
                    (method as Method).invoke(null, cursor) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The data char at position mod 4, scaled, and the key char go to the third helper
                // together with the cursor; its return value is ignored.
                val mixed = data[cursor.position % 4].code * 32718
                val keyChar = key[keyIndex]
                try {
                    val args = arrayOf<Any?>(cursor, mixed, keyChar.code)
                    var method = cache[-661413683]
                    if (method == null) {
                        val helper = CipherLoader.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 40,
                            (android.os.Process.getGidForName("") + 46273).toChar(),
                            1700 - (ViewConfiguration.getScrollBarSize() shr 8),
                        ) as Class<*>
                        method = helper.getMethod(
                            decodeName(0, 0, 0x35),
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[-661413683] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The fourth helper maps the scaled data char at dataIndex and the key char to the
                // new key char.
                val mixed1 = data[dataIndex].code * 32718
                val keyChar1 = key[keyIndex]
                val charValue = try {
                    val args = arrayOf<Any?>(mixed1, keyChar1.code)
                    var method = cache[902311227]
                    if (method == null) {
                        val helper = CipherLoader.loadClass(
                            49 - Gravity.getAbsoluteGravity(0, 0),
                            (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                            2982 - View.combineMeasuredStates(0, 0),
                        ) as Class<*>
                        method = helper.getMethod(
                            decodeName(0, 0, 0x34),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[902311227] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }

                // The new key char and the cursor's current char replace the slots at dataIndex,
                // so later passes read this updated state.
                key[dataIndex] = charValue
                val current = cursor.currentChar
                data[dataIndex] = current
                val position = cursor.position
                // The output char XORs the cursor's char, the input char at this position and the
                // three masked seeds; narrowing the seeds to Int and Char keeps only their low
                // bits, and the final toChar keeps 16 bits.
                val value = (current.code xor cs[position].code).toLong() xor (SEED_LONG xor MASK)
                result[position] = ((SEED_INT.toLong() xor MASK).toInt().toLong() xor value xor
                    (SEED_CHAR.code.toLong() xor MASK).toInt().toChar().code.toLong()).toInt().toChar()
                cursor.position = position + 1
            }
            return String(result)
        }

        // Builds a helper method name from NAME_BYTES.
        private fun decodeName(i: Int, b: Byte, s: Short): String {
            // The name has b*2+1 chars: the first is 119 - s, and each later one subtracts
            // NAME_BYTES[offset] from the one before it, with offset starting at 4 - i*2. Every
            // call in this file passes b = 0, so size is 1 and the loop returns after one byte
            // without reading NAME_BYTES.
            val size = b * 2 + 1
            val bs = NAME_BYTES
            var current = 119 - s
            var offset = 4 - i * 2
            val bytes = ByteArray(size)
            val last = size - 1
            var index = 0
            // When NAME_BYTES is null, the start value becomes offset minus current and offset
            // moves up by one.
            if (bs == null) {
                current = offset++ + -current
            }
            while (true) {
                bytes[index] = current.toByte()
                if (index == last) {
                    // Masking with 0xff turns each byte into a char from 0 to 255 instead of a
                    // sign-extended value.
                    return String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                }
                index++
                current += -bs!![offset]
                offset++
            }
        }
    }
}
