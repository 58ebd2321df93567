/*
 * Holds a text value as a ValidatedInput whose decoder kind is always TEXT, with equality and
 * hashing based on the text alone. isValid accepts exactly ten characters. For any other length it
 * logs a decrypted tag plus the length through SdkLog and returns false. decrypt turns pairs of
 * packed ints into chars by running sixteen xor-and-swap rounds over a key schedule, then applying
 * a final xor with two more schedule entries. Its helper methods are found by reflection, named by
 * decodeString and kept in ClassResolver.methodCache under fixed ids.
 */
package com.nordarex.tsdk.crypto

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class ObfuscatedString(private val text: String) : ValidatedInput() {

    /**
     * getDecoder returns this value; it is set once and never reassigned.
     */
    private val decoderHolder: DecoderKind = DecoderKind.TEXT

    fun getValue(): String = text

    override fun getDecoder(): DecoderKind = decoderHolder

    override fun isValid(): Boolean {
        // Any other length, including an empty text, falls through to the log call and returns
        // false.
        if (text.length == 10) return true

        val decryptResult = arrayOfNulls<Any>(1)
        decrypt(intArrayOf(),
            82 - (ViewConfiguration.getJumpTapTimeout() shr 16), decryptResult)
        // The decrypted tag is interned, then joined with the text length into the single log
        // argument.
        val formatTag = (decryptResult[0] as String).intern()
        // The extra argument is the current time in milliseconds, truncated to Int.
        SdkLog.dispatch(arrayOf<Any>(formatTag + text.length), 222530559, -222530559, System.currentTimeMillis().toInt())
        return false
    }

    override fun toString(): String {
        val decryptResult = arrayOfNulls<Any>(1)
        // The two key ints form one block, which decrypt expands to four chars; the length
        // argument picks how many of those chars become the string.
        decrypt(intArrayOf(-833315629, 1875690180),
            3 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), decryptResult)
        return (decryptResult[0] as String).intern()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ObfuscatedString) return false
        // Equality compares only text, which matches hashCode, since dispatch hashes the same
        // field.
        return text == other.text
    }

    override fun hashCode(): Int =
        dispatch(arrayOf<Any?>(this), -1337077946, 1337077946, System.identityHashCode(this)) as Int

    companion object {

        private const val seed = 166
        /**
         * This companion state is read by every decrypt call; the size of cipherData also feeds
         * the name lookup for the round helper.
         */
        private var keyTable: IntArray? = intArrayOf()
        private var cipherData: ByteArray? = byteArrayOf()

        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, offset: Int, extra: Int): Any? = hashOf(args)

        private fun hashOf(args: Array<Any?>): Any? = (args[0] as ObfuscatedString).text.hashCode()

        // Decodes packed char pairs with a 16-round Feistel schedule; the helper
        // methods are resolved reflectively and cached by id.
        private fun decrypt(keys: IntArray, length: Int, out: Array<Any?>) {
            // state carries left, right and the block index across rounds and is handed to the
            // reflective helpers, which may change it.
            val state = CipherState()
            val scratch = CharArray(4)
            // Each key int yields two chars, so each pair of keys yields four chars.
            val output = CharArray(keys.size * 2)

            // The first pass over the key table only determines the schedule size.
            var sizingTable = keyTable
            if (sizingTable != null) {
                val transformed = IntArray(sizingTable.size)
                for (index in sizingTable.indices) {
                    transformed[index] = try {
                        val cache = ClassResolver.methodCache
                        // The Method is resolved once and cached under this id, so later calls and
                        // the second pass below reuse it.
                        var method: Any? = cache[2088758631]
                        if (method == null) {
                            val type = ClassResolver.loadClass(TextUtils.indexOf("", '0', 0) + 35,
                                (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 1194) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, name)
                            // The lookup needs a public static method that takes one int, because
                            // it is invoked with a null receiver.
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, sizingTable[index]) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps a helper's exception in InvocationTargetException;
                        // rethrowing the cause surfaces the helper's own exception instead.
                        throw e.cause ?: e
                    }
                }
                sizingTable = transformed
            }
            // Only the length of the first pass is used; the rounds read entries 0 to 17, so the
            // schedule needs at least 18 entries.
            val schedule = IntArray(sizingTable!!.size)

            var table = keyTable
            if (table != null) {
                val transformed = IntArray(table.size)
                for (index in table.indices) {
                    transformed[index] = try {
                        val cache = ClassResolver.methodCache
                        var method: Any? = cache[2088758631]
                        if (method == null) {
                            val type = ClassResolver.loadClass(View.MeasureSpec.getSize(0) + 34,
                                Drawable.resolveOpacity(0, 0).toChar(),
                                TextUtils.indexOf("", '0') + 1195) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeString(0, 0, 0, name)
                            method = type.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, table[index]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = transformed
            }
            // schedule and the transformed table have the same size, so the whole second pass is
            // copied.
            System.arraycopy(table, 0, schedule, 0, schedule.size)

            state.index = 0
            // Nothing in this loop body changes state.index; the loop relies on the helper at the
            // end of each block to advance it.
            while (state.index < keys.size) {
                var position = state.index
                val word1 = keys[position]
                // Each int is split into a high and a low 16-bit char; for example, 0x00410042
                // becomes 0x0041 and 0x0042.
                scratch[0] = (word1 shr 16).toChar()
                scratch[1] = word1.toChar()
                scratch[2] = (keys[position + 1] shr 16).toChar()
                position++
                scratch[3] = keys[position].toChar()

                // Rejoining the halves gives back the two key ints exactly: left is keys[index]
                // and right is keys[index + 1].
                state.left = (scratch[0].code shl 16) + scratch[1].code
                state.right = (scratch[2].code shl 16) + scratch[3].code
                CipherState.reverseKeys(schedule)

                for (round in 0 until 16) {
                    // In each round, left is xored with that round's key and mixed, and the helper
                    // combines the result with state. Its output becomes the new right and the old
                    // right becomes the new left.
                    state.left = state.left xor schedule[round]
                    val mixed = CipherState.mix(state.left)
                    val next = try {
                        val cache = ClassResolver.methodCache
                        var method: Any? = cache[-525720768]
                        if (method == null) {
                            val type = ClassResolver.loadClass(KeyEvent.normalizeMetaState(0) + 51,
                                (9557 - Drawable.resolveOpacity(0, 0)).toChar(),
                                3031 - (ViewConfiguration.getScrollBarSize() shr 8)) as Class<*>
                            val base = cipherData!!.size.toByte()
                            // The name index comes from the table size, truncated to a byte; a
                            // 100-byte table gives base 100 and index 96.
                            val nameIndex = (base - 4).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeString(base, nameIndex.toInt(), nameIndex.toShort(), name)
                            method = type.getMethod(name[0] as String, Any::class.java,
                                Int::class.javaPrimitiveType, Any::class.java, Any::class.java)
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }

                val left = state.left
                val right = state.right
                // After the rounds, each half is crossed over and xored with schedule[16] or
                // schedule[17], which undoes the last swap.
                val finalRight = left xor schedule[16]
                state.right = finalRight
                val finalLeft = right xor schedule[17]
                state.left = finalLeft

                // toChar keeps only the low 16 bits, so each output int splits into two chars,
                // just as the input did.
                scratch[0] = (finalLeft ushr 16).toChar()
                scratch[1] = finalLeft.toChar()
                scratch[2] = (finalRight ushr 16).toChar()
                scratch[3] = finalRight.toChar()
                CipherState.reverseKeys(schedule)

                val at = state.index
                // The four chars go at twice the block's key index, so blocks that start at keys 0
                // and 2 fill chars 0 to 3 and 4 to 7.
                output[at * 2] = scratch[0]
                output[at * 2 + 1] = scratch[1]
                output[at * 2 + 2] = scratch[2]
                output[at * 2 + 3] = scratch[3]

                // Advances the state to the next block.
                try {
                    val cache = ClassResolver.methodCache
                    var method: Any? = cache[-1688645334]
                    if (method == null) {
                        val type = ClassResolver.loadClass(ExpandableListView.getPackedPositionChild(0L) + 53,
                            (31654 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toChar(),
                            2113 - View.MeasureSpec.getMode(0)) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeString(1, 0, 0, name)
                        method = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first length chars form the string; if length exceeds output.size, the
            // String constructor throws.
            out[0] = String(output, 0, length)
        }

        // Rebuilds a name from the delta-encoded byte table.
        private fun decodeString(base: Byte, index: Int, count: Short, out: Array<Any?>) {
            // Reading starts at index*4+4, the first byte is 121 minus base, and the result holds
            // 1 - count*3 bytes. Count 0 gives a single byte and reads nothing from the table;
            // count -2 gives seven bytes and reads six deltas.
            var offset = index * 4 + 4
            var prev = 121 - base
            val result = ByteArray(1 - count * 3)
            var idx = 0
            if (cipherData == null) {
                // Without a table, the first byte is instead the offset plus the result length,
                // and reading starts one byte further on.
                prev = offset + result.size
                offset++
            }
            while (true) {
                result[idx++] = prev.toByte()
                if (idx == result.size) break
                // Each byte adds a signed delta to the previous value; toByte keeps the low eight
                // bits, so running past 127 wraps around.
                prev += cipherData!![offset++]
            }
            // With a high byte of 0, this constructor maps each byte, read as unsigned, to the
            // char of the same value.
            out[0] = java.lang.String(result, 0).toString()
        }
    }
}
