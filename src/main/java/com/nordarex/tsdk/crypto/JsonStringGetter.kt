package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl
import org.json.JSONArray

/**
 * Function reference on [JSONArray] that reads the string at an index.
 * Its name and signature strings are decoded when the class is loaded.
 */
internal class JsonStringGetter private constructor() :
    FunctionReferenceImpl(2, JSONArray::class.java, decodeHeadString(), decodeTailString(), 0),
    Function2<JSONArray, Int, Any?> {

    companion object {

        private var keyBytes: ByteArray? = byteArrayOf()
        private var keySeed: Int = 67
        private var charTable: CharArray? = charArrayOf()

        @JvmField
        val instance: JsonStringGetter = JsonStringGetter()

        // Reflection failures surface as their underlying cause.
        private inline fun <T> unwrapped(block: () -> T): T =
            try {
                block()
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

        private fun buildKeyString(offset: Short, delta: Byte, mask: Short, out: Array<Any?>) {
            val bytes = keyBytes
            val size = delta * 4 + 1
            var current = offset * 3 + 65
            var secret = mask + 4
            val buf = ByteArray(size)

            var i = -1
            val last = size - 1

            if (bytes == null) {
                current = -current + last
                i = -1
            }

            while (true) {
                secret++
                i++
                buf[i] = current.toByte()
                if (i == last) {
                    // each byte becomes the char of the same unsigned value
                    out[0] = String(buf, Charsets.ISO_8859_1)
                    return
                }
                current = -bytes!![secret] + current
            }
        }

        private fun decodeString(
            isTail: Boolean,
            offset: IntArray,
            finalValue: String?,
            result: Array<Any?>
        ) {
            val finalBytes = finalValue?.toByteArray(charset(""))
            val holder = IndexHolder()
            val start = offset[0]
            val length = offset[1]
            val dyCharIdx = offset[2]
            val dxIdx = offset[3]

            var table = charTable
            if (table != null) table = decodeTable(table)

            var substring = CharArray(length)
            System.arraycopy(table, start, substring, 0, length)

            if (finalBytes != null) substring = applyFinalMask(finalBytes, length, substring, holder)

            // rotate left by dxIdx positions
            if (dxIdx > 0) {
                val copy = CharArray(length)
                System.arraycopy(substring, 0, copy, 0, length)
                val split = length - dxIdx
                System.arraycopy(copy, 0, substring, split, dxIdx)
                System.arraycopy(copy, dxIdx, substring, 0, split)
            }

            if (isTail) {
                val reversed = CharArray(length)
                var i = 0

                while (i < length) {
                    reversed[i] = substring[length - i - 1]
                    i += 1
                }
                substring = reversed
            }

            if (dyCharIdx > 0) {
                var i = 0

                while (i < length) {
                    substring[i] = (substring[i].code - offset[2]).toChar()
                    i += 1
                }
            }
            result[0] = String(substring)
        }

        private fun decodeHeadString(): String {

            val out = arrayOfNulls<Any>(1)

            decodeString(
                isTail = false,
                offset = intArrayOf(),
                finalValue = "",
                result = out
            )
            return (out[0] as String).intern()
        }

        private fun decodeTable(decoded: CharArray): CharArray {
            val len = decoded.size
            val arr = CharArray(len)
            var index = 0
            while (index < len) {
                val c = decoded[index]
                arr[index] = unwrapped {
                    var m: Any? = ReflectionCache.methodCache[436394827]
                    if (m == null) {
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val klass = ReflectionCache.findClass(
                            51 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1),
                            ((ViewConfiguration.getEdgeSlop() shr 16) + 15254).toChar(),
                            423 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        val second: Byte = 0
                        val name = arrayOfNulls<Any>(1)
                        buildKeyString(second.toShort(), second, (second - 1).toByte().toShort(), name)
                        m = klass.getMethod(name[0] as String, Int::class.java)
                        ReflectionCache.methodCache[436394827] = m
                    }
                    (m as Method).invoke(null, c.code) as Char
                }

                index++
            }
            return arr
        }

        private fun applyFinalMask(
            finalBytes: ByteArray,
            length: Int,
            substring: CharArray,
            holder: IndexHolder
        ): CharArray {
            val masked = CharArray(length)
            holder.index = 0
            var previous = '\u0000'
            while (true) {
                val k = holder.index
                if (k >= length) {
                    return masked
                }
                val current = substring[k]
                if (finalBytes[k].toInt() == 1) {
                    masked[k] = unwrapped {
                        var m: Any? = ReflectionCache.methodCache[927710185]
                        if (m == null) {
                            val klass = ReflectionCache.findClass(
                                33 - TextUtils.lastIndexOf("", '0', 0, 0),
                                View.MeasureSpec.getMode(0).toChar(),
                                (ViewConfiguration.getScrollDefaultDelay() shr 16) + 1194
                            ) as Class<*>
                            val first = (keySeed and 5).toByte()
                            val second = (first - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(first.toShort(), second, (second - 1).toByte().toShort(), name)
                            m = klass.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            ReflectionCache.methodCache[927710185] = m
                        }
                        (m as Method).invoke(null, current.code, previous.code) as Char
                    }
                } else {
                    masked[k] = unwrapped {
                        var m: Any? = ReflectionCache.methodCache[2014389375]
                        if (m == null) {
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val klass = ReflectionCache.findClass(
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 69,
                                ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 32226).toChar(),
                                ExpandableListView.getPackedPositionType(0L) + 934
                            ) as Class<*>
                            val second: Byte = 0
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(19.toShort(), second, (second - 1).toByte().toShort(), name)
                            m = klass.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            ReflectionCache.methodCache[2014389375] = m
                        }
                        (m as Method).invoke(null, current.code, previous.code) as Char
                    }
                }
                previous = masked[holder.index]
                // moves the holder on to the next index
                unwrapped {
                    var m: Any? = ReflectionCache.methodCache[625315228]
                    if (m == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val first = (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 50
                        val second = Color.blue(0).toChar()
                        val uptime = SystemClock.uptimeMillis()
                        m = (ReflectionCache.findClass(
                            first,
                            second,
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 40
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[625315228] = m
                    }
                    (m as Method).invoke(null, holder, holder)
                }
            }
        }

        private fun decodeTailString(): String {
            val out = arrayOfNulls<Any>(1)

            decodeString(
                true, intArrayOf(), finalValue = "",
                result = out
            )

            val tail = out[0] as String
            return tail.intern()
        }
    }

    override operator fun invoke(p1: JSONArray, p2: Int): String = getStringAt(p1, p2)

    fun getStringAt(arr: JSONArray, idx: Int): String {
        return arr.getString(idx)
    }
}
