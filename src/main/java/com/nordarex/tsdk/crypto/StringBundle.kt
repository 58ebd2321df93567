/*
 * Holds two strings and a list of strings, checks each through ArgumentValidator when built, and
 * bases equality and hashing on all three. The companion decodes chars in pairs. Each pair goes
 * through 16 rounds that mix in fixed key chars and a falling sum, calling a helper found by
 * reflection for each half. A second helper then moves the cursor on, and the helpers are cached
 * in ReflectionCache.methods by integer key. unscramble builds, from seeds and keyBytes, the
 * method name used in one of those lookups.
 */
package com.nordarex.tsdk.crypto

import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

class StringBundle(private val primary: String, private val secondary: String, private val items: List<String>) {

    init {
        // The selector sums are 26, 19, 9 and 22 for primary, secondary, the list and each item,
        // so each kind gets its own check; hash is the current time cut to Int.
        ArgumentValidator.dispatch(arrayOf<Any?>(primary), -1135918160, 1135918186,
            System.currentTimeMillis().toInt())
        ArgumentValidator.dispatch(arrayOf<Any?>(secondary), -1964544659, 1964544678,
            System.currentTimeMillis().toInt())
        ArgumentValidator.dispatch(arrayOf<Any?>(items), 1645581385, -1645581376,
            System.currentTimeMillis().toInt())
        for (item in items) {
            ArgumentValidator.dispatch(arrayOf<Any?>(item), 1221375792, -1221375770,
                System.currentTimeMillis().toInt())
        }
    }

    fun primary(): String {
        return primary
    }

    fun items(): List<String> {
        return items
    }


    companion object
    {

        // Only unscramble reads this, subtracting successive bytes from a running value; when it
        // is null, unscramble uses a different starting index and value.
        private var keyBytes: ByteArray? = byteArrayOf()
        private const val KEY_LENGTH = 12
        private var firstRoundKey = '\uae28'
        private var firstMaskKey = '\u4922'
        private var secondMaskKey = '\u8681'
        private var secondRoundKey = '\uddfc'

        private fun decode(s: String?, length: Int, out: Array<Any?>) {
            // Input is read two chars per step, so it must have an even length, or chars[start]
            // after the increment runs past the end.
            val chars = s!!.toCharArray()
            val cursor = DecodeCursor()
            val decoded = CharArray(chars.size)
            cursor.position = 0
            val pair = CharArray(2)
            while (cursor.position < chars.size) {
                var start = cursor.position
                pair[0] = chars[start]
                start++
                pair[1] = chars[start]
                // The sum starts at 58224 for every pair and drops by 40503 each round.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val low = pair[1]
                    val high = pair[0]
                    // the long constant has the bits of 0x8c7f1b8cf2d29489
                    val mixed = (high.code + sum) xor
                            ((high.code shl 4) + (firstMaskKey.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
                    val shifted = high.code ushr 5
                    val first = try {
                        val methods = ReflectionCache.methods
                        // Both halves use key 278554171, so whichever lookup runs first fills the
                        // cache, and every later lookup skips the class load.
                        var method = methods[278554171]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val cls = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 43,
                                (TextUtils.lastIndexOf("", '0', 0, 0) + 52894).toChar(),
                                338 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methods[278554171] = method
                        }
                        (method as Method).invoke(null, low.code, mixed, shifted, firstRoundKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the helper's exceptions in InvocationTargetException,
                        // so rethrowing the cause brings up the helper's own error.
                        throw e.cause ?: e
                    }
                    // The new right half depends on the left; the next step uses it to update the
                    // left, so the two halves take turns within each round.
                    pair[1] = first
                    val current = pair[0]
                    val mixed2 = (first.code + sum) xor
                            ((first.code shl 4) + (secondMaskKey.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
                    val shifted2 = first.code ushr 5
                    val second = try {
                        val methods = ReflectionCache.methods
                        var method = methods[278554171]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionCache.loadClass(
                                43 - (ViewConfiguration.getDoubleTapTimeout() shr 16),
                                ((if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 52893).toChar(),
                                TextUtils.indexOf("", '0') + 340
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = cls.getMethod("", intType, intType, intType, intType)
                            methods[278554171] = method
                        }
                        (method as Method).invoke(null, current.code, mixed2, shifted2, secondRoundKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = second
                    sum -= 40503
                    round++
                }
                val position = cursor.position
                decoded[position] = pair[0]
                decoded[position + 1] = pair[1]
                try {
                    val methods = ReflectionCache.methods
                    var method = methods[575768547]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val cls = ReflectionCache.loadClass(
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1) + 39,
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            1740 - View.getDefaultSize(0, 0)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        // With all seeds 0, unscramble makes a one-char string from its starting
                        // value without reading keyBytes, and that string is the method name
                        // looked up.
                        unscramble(0, 0, 0, names)
                        method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        methods[575768547] = method
                    }
                    // the cursor is moved on by the looked-up method
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed the input size.
            out[0] = String(decoded, 0, length)
        }

        private fun unscramble(indexSeed: Int, lengthSeed: Short, valueSeed: Short, out: Array<Any?>) {
            // Length, start index and start value each move by 4 per seed unit; seeds of 0 give
            // length 1, index 4 and value 110.
            val length = 1 - lengthSeed * 4
            val bytes = keyBytes
            var index = 4 - indexSeed * 4
            var value = 110 - valueSeed * 4
            val result = ByteArray(length)
            val last = length - 1
            var position = 0
            if (bytes == null) {
                value = index + -value
                index++
            }
            while (true) {
                result[position] = value.toByte()
                if (position == last) {
                    // every byte becomes one char with a zero high byte
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next key byte, wrapped to a
                // signed byte when stored.
                value += -bytes!![index]
                index++
                position++
            }
        }

        @JvmStatic
        fun dispatch(os: Array<Any?>, selector: Int, offset: Int, hash: Int): Any? {
            // The selector, offset and hash are ignored, so every call returns the bundle's
            // secondary string.
            return secondaryOf(os)
        }

        private fun secondaryOf(os: Array<Any?>): Any? {
            return (os[0] as StringBundle).secondary
        }
    }

    fun secondary(): String {
        return dispatch(arrayOf<Any?>(this), -1380448044, 1380448044, System.identityHashCode(this)) as String
    }


    override fun toString(): String {
        val os = arrayOfNulls<Any>(1)
        decode("", (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 5, os)
        return (os[0] as String).intern()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is StringBundle) return false
        if (primary != other.primary) return false
        if (secondary != other.secondary) return false
        if (items != other.items) return false
        return true
    }

    override fun hashCode(): Int {
        // Uses the same three fields that equals compares, combined with the usual factor of 31,
        // so equal bundles hash alike.
        var result = primary.hashCode()
        result = 31 * result + secondary.hashCode()
        result = 31 * result + items.hashCode()
        return result
    }
}
