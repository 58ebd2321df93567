/*
 * Keeps a set of names on top of BaseDecoder's byte encoding. Names arrive through addName,
 * through addContainer (which resolves a string from a NameSource) or through decode, and they
 * leave through encode. decode first lets BaseDecoder fill buffer, then walks buffer with
 * NameProvider.resolve, which yields a NameProvider and the next index on each call. encode goes
 * through dispatchNames, which joins the names, stores NameEncoder's bytes as the buffer and only
 * then runs BaseDecoder's encode. The private helpers rebuild strings from nameTable and charTable
 * by calling static methods found by reflection and cached in MethodCache.methods.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.widget.ExpandableListView
import java.lang.reflect.Method

class NameRegistry : BaseDecoder(NameTintSource.create().build()) {

    /**
     * mutableSetOf keeps insertion order and drops duplicates, so encode joins each name once, in
     * the order it was first added.
     */
    private val names = mutableSetOf<String>()

    fun addContainer(container: NameSource) {
        // Whatever NameSource.resolve returns must be a String, or the cast throws
        // ClassCastException.
        addName(NameSource.resolve(arrayOf<Any>(container), -523876338, 523876338, System.identityHashCode(container)) as String)
    }
    fun addName(s: String) { names.add(s) }
    fun removeName(s: String) { names.remove(s) }

    override fun decode(bytes: ByteArray?, offset: Int): Int {
        // Base decoding runs first so that buffer holds the decoded data before it is scanned; its
        // return value is passed back unchanged.
        val result = super.decode(bytes, offset)
        var i = 0
        while (i < buffer.size) {
            // Each entry pairs the NameProvider found at position i with the index where the
            // following entry starts.
            val entry = NameProvider.resolve(arrayOf<Any>(buffer, i), 1724377366, -1724377366, i) as Pair<*, *>
            val idx = (entry.second as Number).toInt()
            val s = (entry.first as NameProvider).name
            val excluded = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", excluded)
            // A name is kept only when it differs from the string written into excluded[0];
            // because names is a set, repeated names collapse into one.
            if (s != (excluded[0] as String).intern()) names.add(s)
            // resolve must return an index larger than i, or this loop never ends.
            i = idx
        }
        return result
    }

    override fun encode(): ByteArray =
        dispatchNames(arrayOf<Any?>(this), -779331413, 779331413, System.identityHashCode(this)) as ByteArray

    /**
     * The companion cannot call super.encode on an instance, so this wrapper exposes BaseDecoder's
     * encode to dispatchNames.
     */
    private fun superEncode(): ByteArray = super.encode()

    companion object {
        private val nameTable: ByteArray? = byteArrayOf()
        private val charTable: CharArray? = charArrayOf()

        @JvmStatic
        fun dispatchNames(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            (args[0] as NameRegistry).let {
                // An empty set yields a single zero byte, and in that case buffer is neither set
                // nor passed to BaseDecoder.
                if (it.names.isEmpty()) return byteArrayOf(0)
                // The names are concatenated with no separator, for example {"ab", "c"} becomes
                // "abc".
                val s = it.names.reduce { acc, name -> acc + name }
                it.setBuffer(NameEncoder.encode(s))
                // The base encode must run after setBuffer so that it encodes the freshly joined
                // names.
                it.superEncode()
            }

        // Decodes an obfuscated string literal into out[0]
        private fun decryptString(reverse: Boolean, key: IntArray, mask: String?, out: Array<Any?>) {
            // mask holds one flag byte per output char: a flag of 1 selects the first two-argument
            // transform, any other value selects the second, and a null mask skips that pass
            // entirely.
            val flags = mask?.toByteArray(Charsets.ISO_8859_1)
            val state = DecryptState()
            // key holds offset, length, shift and rotation in slots 0 to 3, so it needs at least
            // four entries.
            val offset = key[0]
            val length = key[1]
            val shift = key[2]
            val rotation = key[3]
            var table = charTable
            // Each char of the table is remapped by a static one-int method before slicing; the
            // remapped copy is used only for this call, and charTable is left unchanged.
            if (table != null) {
                val mapped = CharArray(table.size)
                for (k in table.indices) {
                    mapped[k] = try {
                        // The Method is resolved once and cached under a fixed key, so later calls
                        // skip the class load and the name decoding.
                        var method = MethodCache.methods[436394827]
                        if (method == null) {
                            val elapsed = SystemClock.elapsedRealtimeNanos()
                            val type = MethodCache.loadClass(
                                (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 50,
                                (View.combineMeasuredStates(0, 0) + 15254).toChar(),
                                TextUtils.indexOf("", '0', 0) + 425
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            MethodCache.methods[436394827] = method
                        }
                        (method as Method).invoke(null, table[k].code) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps thrown exceptions in InvocationTargetException, and
                        // rethrowing the cause surfaces the callee's own exception.
                        throw e.cause ?: e
                    }
                }
                table = mapped
            }
            var chars = CharArray(length)
            // Copies length chars starting at offset, so offset + length must not exceed the table
            // size.
            System.arraycopy(table, offset, chars, 0, length)
            if (flags != null) {
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (state.index < length) {
                    val k = state.index
                    val current = chars[k]
                    if (flags[k].toInt() == 1) {
                        decoded[k] = try {
                            var method = MethodCache.methods[927710185]
                            if (method == null) {
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val type = MethodCache.loadClass(
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 34,
                                    ExpandableListView.getPackedPositionGroup(0L).toChar(),
                                    1193 - TextUtils.lastIndexOf("", '0')
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 1, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                MethodCache.methods[927710185] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        decoded[k] = try {
                            var method = MethodCache.methods[2014389375]
                            if (method == null) {
                                val first = View.resolveSizeAndState(0, 0, 0) + 69
                                val value = TypedValue.complexToFloat(0)
                                val type = MethodCache.loadClass(
                                    first,
                                    (32226 - (if (value > 0.0f) 1 else if (value == 0.0f) 0 else -1)).toChar(),
                                    934 - TextUtils.getCapsMode("", 0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0x13, 0, name)
                                method = type.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                MethodCache.methods[2014389375] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // previous must be read before the index advances, because it takes decoded at
                    // the current state.index.
                    previous = decoded[state.index]
                    try {
                        var method = MethodCache.methods[625315228]
                        if (method == null) {
                            method = (MethodCache.loadClass(
                                51 - (KeyEvent.getMaxKeyCode() shr 16),
                                (-1 - TextUtils.lastIndexOf("", '0')).toChar(),
                                40 - TextUtils.indexOf("", '0', 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            MethodCache.methods[625315228] = method
                        }
                        // Advances state.index
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = decoded
            }
            // Rotates left by rotation. For example, "abcde" with rotation 2 gives split 3: "ab"
            // moves to the end and "cde" moves to the front, giving "cdeab".
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Reversal happens after rotation, so "cdeab" becomes "baedc".
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    reversed[state.index] = chars[length - state.index - 1]
                    state.index++
                }
                chars = reversed
            }
            // Lowers each char code by the shift, so a shift of 3 turns 'd' into 'a'; key[2] holds
            // the same value as shift.
            if (shift > 0) {
                state.index = 0
                while (state.index < length) {
                    chars[state.index] = chars[state.index] - key[2]
                    state.index++
                }
            }
            out[0] = String(chars)
        }

        // Decodes a reflectively looked-up method name into out[0]
        private fun decodeName(start: Short, seed: Int, count: Short, out: Array<Any?>) {
            // Produces count*3+1 bytes, so a count of 1 gives 4 bytes.
            val length = count * 3 + 1
            var position = 3 - start * 2
            val table = nameTable
            // The first byte is seed*3+65. Each later byte adds the next nameTable entry to the
            // running value, reading from index 4 - start*2 onward; with start 0 and count 1, it
            // reads entries 4, 5 and 6.
            var value = seed * 3 + 65
            val bytes = ByteArray(length)
            if (table == null) {
                // A null table raises the starting value by length.
                value += length
            }
            var index = 0
            while (true) {
                // Only the low eight bits of value are kept, and ISO-8859-1 maps each byte to
                // exactly one char.
                bytes[index++] = value.toByte()
                if (index == length) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                position++
                value += table!![position]
            }
        }
    }
}
