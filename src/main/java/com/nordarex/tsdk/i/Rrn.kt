/*
 * Holds a transaction reference and runs each scalar value through FieldChecks when constructed.
 * The companion's dispatch returns the serialNo of an Rrn passed first in an array. toString gets
 * its text from a private decoder. That decoder maps its character table through a method found by
 * reflection and takes an integer key from another. It then reads the input indices in reverse,
 * and each output character is a table entry minus the key. Reflected methods are kept in
 * ReflectCache.cache under fixed keys, so each is looked up once.
 */
package com.nordarex.tsdk.i

import com.nordarex.tsdk.crypto.DecodeState
import com.nordarex.tsdk.crypto.FieldChecks
import com.nordarex.tsdk.crypto.ReflectCache
import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * As a data class, equals, hashCode and copy cover all five properties, while toString is
 * overridden below.
 */
data class Rrn(
    val merchNo: String,
    val tranDate: Long?,
    val tranTime: Long?,
    val serialNo: Long?,
    val detail: List<OverscrollItem>,
) {
    /**
     * Runs at every construction, including copy; detail is never passed to FieldChecks, and the
     * seed is the current time truncated to Int.
     */
    init {
        // The cast makes construction throw ClassCastException unless this check returns a
        // Boolean; the other three results are discarded.
        FieldChecks.dispatch(arrayOf<Any?>(merchNo), -795446888, 795446904, System.currentTimeMillis().toInt()) as Boolean
        FieldChecks.dispatch(arrayOf<Any?>(tranDate), -713989779, 713989803, System.currentTimeMillis().toInt())
        FieldChecks.dispatch(arrayOf<Any?>(tranTime), -713989779, 713989803, System.currentTimeMillis().toInt())
        FieldChecks.dispatch(arrayOf<Any?>(serialNo), -713989779, 713989803, System.currentTimeMillis().toInt())
    }

    /**
     * Ignores the properties and returns the decoder's output, interned so equal results share one
     * String instance.
     */
    override fun toString(): String {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // With all-zero arguments the fraction is 0, so the sign term is 0 and the salt passed on
        // is 127.
        val offset = 127 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeString(null, "", null, offset, out)
        return (out[0] as String).intern()
    }

    companion object {
        /**
         * nameTable feeds decodeName, while the other fields steer decodeString; all are mutable,
         * so a change affects every later decode.
         */
        private var nameTable: ByteArray? = byteArrayOf()

        /**
         * useBytes is tested first, so useChars only matters when useBytes is false; with both
         * false the int array is read.
         */
        private var useChars: Boolean = true
        private var useBytes: Boolean = true
        private var decodeKey: Int = 1517327223
        /**
         * A null alphabet skips the reflected mapping, and table!! then throws on any non-empty
         * input.
         */
        private var alphabet: CharArray? = charArrayOf('\u932a', '\u932b')

        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, seed: Int): Any? {
            return serialNoOf(args)
        }

        private fun serialNoOf(args: Array<Any?>): Any? {
            val rrn = args[0] as Rrn
            return rrn.serialNo
        }

        /**
         * Decodes a string from the character table into out[0], reading the
         * indices from bytes, chars or ints, whichever the flags select.
         */
        private fun decodeString(chars: String?, bytes: String?, ints: IntArray?, salt: Int, out: Array<Any?>) {
            val byteValues: ByteArray? = bytes?.toByteArray(Charsets.ISO_8859_1)
            val charValues: CharArray? = chars?.toCharArray()
            // running carries length and index, which the stepping helper receives, so both must
            // be set before each loop starts.
            val running = DecodeState()

            // Each table entry is first passed through a helper resolved by reflection
            var table: CharArray? = alphabet
            if (table != null) {
                val decoded = CharArray(table.size)
                for (index in table.indices) {
                    decoded[index] = try {
                        val cache = ReflectCache.cache
                        // The method is cached under a fixed key, so reflection and decodeName run
                        // only on first use; later calls reuse it.
                        var method = cache[437526885]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val helperClass = ReflectCache.loadClass(
                                KeyEvent.keyCodeFromString("") + 51,
                                ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 15254).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 424
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 3, 0, name)
                            method = helperClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[437526885] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (t: Throwable) {
                        // invoke wraps the helper's exception in InvocationTargetException, so
                        // rethrowing the cause surfaces the helper's own error.
                        throw t.cause ?: t
                    }
                }
                table = decoded
            }

            // The key is derived once per call from decodeKey and is subtracted from every decoded
            // character.
            val key: Int = try {
                val cache = ReflectCache.cache
                var method = cache[-1505531103]
                if (method == null) {
                    val helperClass = ReflectCache.loadClass(
                        42 - (ViewConfiguration.getEdgeSlop() shr 16),
                        Color.argb(0, 0, 0, 0).toChar(),
                        TextUtils.indexOf("", '0', 0) + 1153
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, name)
                    method = helperClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1505531103] = method
                }
                (method as Method).invoke(null, decodeKey) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            if (useBytes) {
                val decoded = CharArray(byteValues!!.size)
                running.length = byteValues.size
                running.index = 0
                // This loop never increments running.index itself; it ends only because the
                // reflected stepping helper advances it.
                while (running.index < running.length) {
                    val index = running.index
                    // Output position i reads input position length-1-i; with length 3, decoded[0]
                    // comes from byteValues[2]. Kotlin bytes are signed, so adding salt shifts the
                    // value into a table index.
                    decoded[index] = table!![byteValues[running.length - 1 - index] + salt] - key
                    // Steps the decode state forward
                    try {
                        val cache = ReflectCache.cache
                        var method = cache[1644889849]
                        if (method == null) {
                            val helperClass = ReflectCache.loadClass(
                                Color.red(0) + 33,
                                (60900 - TextUtils.getTrimmedLength("")).toChar(),
                                1228 - TextUtils.getOffsetAfter("", 0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 2, 0, name)
                            method = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, running, running)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                out[0] = String(decoded)
            } else if (useChars) {
                val decoded = CharArray(charValues!!.size)
                running.length = charValues.size
                running.index = 0
                while (running.index < running.length) {
                    val index = running.index
                    // Unlike the byte branch, the salt is subtracted here, and the char's code
                    // point is the raw index.
                    decoded[index] = table!![charValues[running.length - 1 - index].code - salt] - key
                    // Steps the decode state forward
                    try {
                        val cache = ReflectCache.cache
                        var method = cache[1644889849]
                        if (method == null) {
                            val timeout = ViewConfiguration.getZoomControlsTimeout()
                            val helperClass = ReflectCache.loadClass(
                                33 - ExpandableListView.getPackedPositionGroup(0L),
                                (View.MeasureSpec.makeMeasureSpec(0, 0) + 60900).toChar(),
                                (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 1227
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 2, 0, name)
                            method = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, running, running)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                out[0] = String(decoded)
            } else {
                val decoded = CharArray(ints!!.size)
                running.length = ints.size
                running.index = 0
                while (running.index < running.length) {
                    // The int branch advances the index itself and calls no stepping helper, so it
                    // needs no reflection.
                    decoded[running.index] = table!![ints[running.length - 1 - running.index] - salt] - key
                    running.index++
                }
                out[0] = String(decoded)
            }
        }

        // Builds a method name from nameTable into out[0]
        private fun decodeName(length: Int, base: Byte, start: Byte, out: Array<Any?>) {
            var value = 106 - base
            // offset is pre-incremented before each read, so the first entry read is at 4 -
            // start*4.
            var offset = 3 - start * 4
            val size = length * 4 + 1
            val bytes = nameTable
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // With a null table the start value is raised by the last index; any longer name then
            // throws at bytes!! below.
            if (bytes == null) {
                value += last
            }
            while (true) {
                result[index] = value.toByte()
                // For length 0, last is 0, so the loop ends after one byte and nameTable is never
                // read.
                if (index == last) {
                    // ISO_8859_1 maps each byte to exactly one char, so the name has exactly size
                    // characters.
                    out[0] = String(result, charset = Charsets.ISO_8859_1)
                    return
                }
                index++
                offset++
                value += bytes!![offset]
            }
        }
    }
}
