/*
 * Holds a set of Alphabet, Seed and Token values, and renders them two ways: describe() builds a
 * Composite from the seed value and the second token's description, while toString() produces its
 * text through a table-driven character decoder. The companion's decode first obtains a length. It
 * then walks keyTable or shortTable backwards, adding each masked entry to the previous character.
 * Several steps call static helpers that are looked up by reflection and cached in MethodCache
 * under numeric keys, so each lookup runs only on its first use. decodeName supplies the names for
 * those lookups from running sums over nameTable.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

data class CodecSpec(
    val alphabet: Alphabet,
    val seed: Seed,
    val token: Token,
    val otherToken: Token,
    val optionalA: Token? = null,
    val optionalB: Token? = null,
    @JvmField var optionalC: Token? = null,
    @JvmField var optionalD: Token? = null,
) : Describable {

    override fun describe(): String {
        // Only seed and otherToken feed the result, so alphabet, token and the optional tokens do
        // not affect describe().
        val symbolHash = Composite(arrayOf<Describable>(
            Binding.of(seed.value()), Binding.of(otherToken.describe()))).describe()
        return symbolHash
    }

    override fun toString(): String {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // The thread time is reduced to its sign (-1, 0 or 1) and then lowered by one, so mask is
        // -2, -1 or 0; a positive time gives 0.
        val mask = ((if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1).toByte()
        val lengthCode = TextUtils.indexOf("", "", 0, 0) - 9
        val pointLength = PointF.length(0.0f, 0.0f)
        val startCode = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 1947849784
        // Shifting right by 22 keeps only the thread id bits above bit 21 before the constant is
        // subtracted.
        val offset = (Process.myTid() shr 22) - 1179848968
        val delta = KeyEvent.getDeadChar(0, 0).toShort()
        val out = arrayOfNulls<Any>(1)
        decode(mask, lengthCode, startCode, offset, delta, out)
        // decode reports its result through slot 0 of out; intern returns the pooled instance, so
        // equal results share one String object.
        return (out[0] as String).intern()
    }

    companion object {
        private const val INDEX_KEY = 1108941681
        private const val LENGTH_KEY = 71961205
        private const val CHAR_KEY = 1884544762
        /**
         * Each key is XORed with MASK before use; only the low bits of the result survive the
         * later Int, Byte or Short conversions.
         */
        private const val MASK = -0x0F5BBA5CFBB5F587L
        /**
         * These tables are shared companion state read by every decode and decodeName call.
         */
        private var nameTable: ByteArray? = byteArrayOf()
        private var shortTable: ShortArray? = null
        private var keyTable: ByteArray? = byteArrayOf()

        // Rebuilds an encoded string; the helper methods are resolved reflectively and cached.
        private fun decode(mask: Byte, lengthCode: Int, startCode: Int, offset: Int, delta: Short, out: Array<Any?>) {
            // state carries index, current, previous and count between this method and the
            // reflective helper called below.
            val state = DecodeState()
            val builder = StringBuilder()
            var length: Int = try {
                // The two-int helper is cached under the same key that is used again further down,
                // so whichever site runs first fills the cache for both.
                var method = MethodCache.methods[1450409688]
                if (method == null) {
                    val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                    val owner = MethodCache.loadClass(
                        Color.alpha(0) + 67,
                        (38943 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                        829 - TextUtils.indexOf("", "", 0, 0),
                    ) as Class<*>
                    val nameSeed = nameTable!![1]
                    val nameLength = (nameSeed - 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    decodeName(nameSeed.toInt(), nameLength.toInt(), nameLength.toShort(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    MethodCache.methods[1450409688] = method
                }
                (method as Method).invoke(null, lengthCode, LENGTH_KEY) as Int
            } catch (e: Throwable) {
                // Reflection wraps a helper's exception; rethrowing its cause surfaces the
                // helper's own exception, and a failure with no cause is rethrown unchanged.
                throw e.cause ?: e
            }
            // A length of -1 from the helper selects the path that reads the length from a table.
            val fromTable = length == -1
            if (fromTable) {
                var table = keyTable
                if (table != null) {
                    // Each keyTable entry is passed through a one-int helper into a local copy;
                    // the field itself is left unchanged.
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        val converted = try {
                            var method = MethodCache.methods[41066018]
                            if (method == null) {
                                val owner = MethodCache.loadClass(
                                    27 - Color.green(0),
                                    (52537 - TextUtils.indexOf("", '0')).toChar(),
                                    ExpandableListView.getPackedPositionChild(0L) + 2166,
                                ) as Class<*>
                                val nameSeed = (nameTable!![1] - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameSeed.toInt(), nameSeed.toInt(), nameSeed.toShort(), name)
                                method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                MethodCache.methods[41066018] = method
                            }
                            (method as Method).invoke(null, table[index].toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = converted
                    }
                    table = decoded
                }
                if (table != null) {
                    // The length byte is read from the unconverted keyTable, at the index returned
                    // by the helper for offset.
                    val raw = keyTable!!
                    val index = try {
                        var method = MethodCache.methods[1450409688]
                        if (method == null) {
                            val owner = MethodCache.loadClass(
                                ExpandableListView.getPackedPositionChild(0L) + 68,
                                (View.MeasureSpec.getSize(0) + 38944).toChar(),
                                Color.alpha(0) + 829,
                            ) as Class<*>
                            val nameSeed = nameTable!![1]
                            val nameLength = (nameSeed - 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(nameSeed.toInt(), nameLength.toInt(), nameLength.toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            MethodCache.methods[1450409688] = method
                        }
                        (method as Method).invoke(null, offset, INDEX_KEY) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The table entry is masked, cut to a byte and added to the masked length key,
                    // then cut to a byte again, so the length stays within -128 to 127.
                    length = ((raw[index].toLong() xor MASK).toInt().toByte() +
                        (LENGTH_KEY.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // With no key table, the length comes from shortTable at offset plus the
                    // masked index key and is cut to 16 bits instead.
                    length = ((shortTable!![offset + (INDEX_KEY.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort() +
                        (LENGTH_KEY.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length skips decoding and yields an empty string.
            if (length > 0) {
                // The read position starts near the end of the encoded run, one further on for the
                // table path, because the loop below steps it downwards.
                state.index = offset + length - 2 + (INDEX_KEY.toLong() xor MASK).toInt() + if (fromTable) 1 else 0
                val result = try {
                    var method = MethodCache.methods[1865008631]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            41 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                            View.getDefaultSize(0, 0).toChar(),
                            View.getDefaultSize(0, 0) + 182,
                        ) as Class<*>
                        method = owner.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Any::class.java)
                        MethodCache.methods[1865008631] = method
                    }
                    (method as Method).invoke(null, state, startCode, CHAR_KEY, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                var table = keyTable
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = (table[index].toLong() xor MASK).toInt().toByte()
                    }
                    table = decoded
                }
                // Whether keyTable is non-null decides, for the whole loop, between byte entries
                // and 16-bit shortTable entries.
                val useTable = table != null
                state.count = 1
                // count starts at 1 because the first character is already appended, so the loop
                // adds length minus one more.
                while (state.count < length) {
                    if (useTable) {
                        val next = (keyTable!![state.index--].toLong() xor MASK).toInt().toByte()
                        // Each character is the previous code plus (entry + delta, cut to a byte)
                        // XOR mask; with previous 97, a cut sum of 2 and mask 0, the next code is
                        // 99.
                        state.current = (state.previous.code + ((next + delta).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val next = (shortTable!![state.index--].toLong() xor MASK).toInt().toShort()
                        // Same step as the byte path, but the sum of entry and delta is cut to 16
                        // bits.
                        state.current = (state.previous.code + ((next + delta).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a method name from the running sums of the name table.
        private fun decodeName(start: Int, position: Int, count: Short, out: Array<Any?>) {
            val data = nameTable
            // Example: start 1, position 1, count 1 gives a first value of 102, a read index of 6
            // and three output bytes.
            var value = 105 - start * 3
            var index = position * 2 + 4
            // The name has an odd length, count times two plus one.
            val size = count * 2 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            if (data == null) {
                index++
                value += last
            }
            var current = 0
            while (true) {
                // Each output byte is the running sum so far; with the example above, bytes[1] is
                // 102 plus data[6] and bytes[2] adds data[7].
                bytes[current] = value.toByte()
                if (current == last) {
                    // Masking with 0xff maps each byte to a character from 0 to 255, so negative
                    // bytes become high Latin-1 characters.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                current++
                val step = data!![index]
                index++
                value += step
            }
        }
    }
}
