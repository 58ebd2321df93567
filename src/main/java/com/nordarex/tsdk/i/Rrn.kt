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

data class Rrn(
    val merchNo: String,
    val tranDate: Long?,
    val tranTime: Long?,
    val serialNo: Long?,
    val detail: List<OverscrollItem>,
) {
    init {
        FieldChecks.dispatch(arrayOf<Any?>(merchNo), -795446888, 795446904, System.currentTimeMillis().toInt()) as Boolean
        FieldChecks.dispatch(arrayOf<Any?>(tranDate), -713989779, 713989803, System.currentTimeMillis().toInt())
        FieldChecks.dispatch(arrayOf<Any?>(tranTime), -713989779, 713989803, System.currentTimeMillis().toInt())
        FieldChecks.dispatch(arrayOf<Any?>(serialNo), -713989779, 713989803, System.currentTimeMillis().toInt())
    }

    override fun toString(): String {
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val offset = 127 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val out = arrayOfNulls<Any>(1)
        decodeString(null, "", null, offset, out)
        return (out[0] as String).intern()
    }

    companion object {
        private var ivInUpper: ByteArray? = byteArrayOf()

        private var zVec: Boolean = true
        private var thickness: Boolean = true
        private var alphaState: Int = 1517327223
        private var alphaVec: CharArray? = charArrayOf('\u932a', '\u932b')

        @JvmStatic
        fun dispatch(os: Array<Any?>, key: Int, check: Int, seed: Int): Any? {
            return get_onlyDate(os)
        }

        private fun get_onlyDate(os: Array<Any?>): Any? {
            val rrn = os[0] as Rrn
            return rrn.serialNo
        }

        /**
         * Decodes a string from the character table into seed2[0], reading the
         * indices from key_ivName, theme_name or password, whichever the flags select.
         */
        private fun decodeString(theme_name: String?, key_ivName: String?, password: IntArray?, salt: Int, seed2: Array<Any?>) {
            val keyBytes: ByteArray? = key_ivName?.toByteArray(Charsets.ISO_8859_1)
            val ciphertextChars: CharArray? = theme_name?.toCharArray()
            val running = DecodeState()

            // Each table entry is first passed through a helper resolved by reflection
            var table: CharArray? = alphaVec
            if (table != null) {
                val decoded = CharArray(table.size)
                for (index in table.indices) {
                    decoded[index] = try {
                        val cache = ReflectCache.cache
                        var method = cache[437526885]
                        if (method == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val helperClass = ReflectCache.loadClass(
                                KeyEvent.keyCodeFromString("") + 51,
                                ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 15254).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 424
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            _get_clazz(0, 3, 0, name)
                            method = helperClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[437526885] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                table = decoded
            }

            val level: Int = try {
                val cache = ReflectCache.cache
                var method = cache[-1505531103]
                if (method == null) {
                    val helperClass = ReflectCache.loadClass(
                        42 - (ViewConfiguration.getEdgeSlop() shr 16),
                        Color.argb(0, 0, 0, 0).toChar(),
                        TextUtils.indexOf("", '0', 0) + 1153
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    _get_clazz(0, 0, 0, name)
                    method = helperClass.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache[-1505531103] = method
                }
                (method as Method).invoke(null, alphaState) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }

            if (thickness) {
                val out = CharArray(keyBytes!!.size)
                running.length = keyBytes.size
                running.index = 0
                while (running.index < running.length) {
                    val index = running.index
                    out[index] = table!![keyBytes[running.length - 1 - index] + salt] - level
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
                            _get_clazz(0, 2, 0, name)
                            method = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, running, running)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                seed2[0] = String(out)
            } else if (zVec) {
                val out = CharArray(ciphertextChars!!.size)
                running.length = ciphertextChars.size
                running.index = 0
                while (running.index < running.length) {
                    val index = running.index
                    out[index] = table!![ciphertextChars[running.length - 1 - index].code - salt] - level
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
                            _get_clazz(0, 2, 0, name)
                            method = helperClass.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1644889849] = method
                        }
                        (method as Method).invoke(null, running, running)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
                seed2[0] = String(out)
            } else {
                val out = CharArray(password!!.size)
                running.length = password.size
                running.index = 0
                while (running.index < running.length) {
                    out[running.index] = table!![password[running.length - 1 - running.index] - salt] - level
                    running.index++
                }
                seed2[0] = String(out)
            }
        }

        // Builds a method name from ivInUpper into seed2[0]
        private fun _get_clazz(length: Int, base: Byte, start: Byte, seed2: Array<Any?>) {
            var value = 106 - base
            var offset = 3 - start * 4
            val size = length * 4 + 1
            val bytes = ivInUpper
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            if (bytes == null) {
                value += last
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    seed2[0] = String(result, charset = Charsets.ISO_8859_1)
                    return
                }
                index++
                offset++
                value += bytes!![offset]
            }
        }
    }
}
