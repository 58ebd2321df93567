/*
 * Scans the entries from an EntrySource, keeps those whose first field equals a string decrypted
 * at run time, and reports them through CheckResults as one joined string. Every literal it
 * compares against or joins with comes from decrypt, a 16-round Feistel routine whose key
 * transform, round function and block step are static methods found by reflection and cached in
 * ReflectionCache.methods. Those methods' names are rebuilt by decodeName from the nameData table,
 * which the companion's init fills before decrypt can be called. The flowState, flowStep and
 * cipherCounter fields are counters stepped mod 128 along the way; no returned value is computed
 * from them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import com.nordarex.tsdk.crypto.EntrySource.Entry

class EntryCheck(private val source: EntrySource) : Check {
    private val type: CheckType = CheckType.ENTRIES

    /**
     * Steps the two shared flow counters mod 128 and returns ENTRIES; the counters do not affect
     * the result.
     */
    override fun checkType(): CheckType {
        val step = flowState + 11
        flowStep = step % 128
        val type = this.type
        val next = flowStep + 41
        flowState = next % 128
        return type
    }

    // Collects the entries whose first field equals the decrypted value and reports them, if any, as "first/second" pairs.
    override fun evaluate(): CheckResult {
        val entries = source.entries()
        val matches = ArrayList<Entry>()
        val step = flowStep + 77
        flowState = step % 128
        // Each entry is tested on its own, so every matching entry is kept, duplicates included,
        // in iteration order.
        for (entry in entries) {
            val next = flowState + 89
            flowStep = next % 128
            // A null field never equals the decrypted string, so such an entry is skipped.
            val first = Entry.dispatch(
                arrayOf<Any?>(entry), -431035902, 431035903, System.identityHashCode(entry)
            ) as String?
            val timeout = ViewConfiguration.getZoomControlsTimeout()
            val out = arrayOfNulls<Any>(1)
            // The comparison string is decrypted again for each entry. The kept length is 4 minus
            // the sign of the zoom-controls timeout: a positive timeout keeps 3 of the 4 decrypted
            // chars, a zero timeout keeps all 4.
            decrypt(
                intArrayOf(1856267179, 1134358987),
                4 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1),
                out
            )
            // Kotlin == calls equals, so intern() does not change whether an entry matches.
            if (first == (out[0] as String).intern()) {
                matches.add(entry)
            }
        }
        // With no matches the result is built from this alone; otherwise the joined text is passed
        // along with it.
        if (!matches.isEmpty()) {
            val out = arrayOfNulls<Any>(1)
            // Color.argb(0, 0, 0, 0) is 0, so one decrypted char is kept and used as the separator
            // between matches.
            decrypt(intArrayOf(-1332009917, 1604463238), Color.argb(0, 0, 0, 0) + 1, out)
            // Each match becomes its first field, a slash, then the field read with selector pair
            // -1057939172/1057939172; StringBuilder appends a null field as the text null.
            val joined = matches.joinToString((out[0] as String).intern()) { entry ->
                StringBuilder()
                    .append(
                        Entry.dispatch(
                            arrayOf<Any?>(entry), -431035902, 431035903, System.identityHashCode(entry)
                        ) as String?
                    )
                    .append('/')
                    .append(
                        Entry.dispatch(
                            arrayOf<Any?>(entry), -1057939172, 1057939172, System.identityHashCode(entry)
                        ) as String?
                    )
                    .toString()
            }
            return CheckResults.dispatch(
                arrayOf<Any?>(this, joined), -55659664, 55659665, System.currentTimeMillis().toInt()
            ) as CheckResult
        }
        return CheckResults.dispatch(
            arrayOf<Any?>(this), 1434510462, -1434510462, System.currentTimeMillis().toInt()
        ) as CheckResult
    }

    companion object {
        /**
         * Byte table read by decodeName; its byte at index 0 is the seed that every reflective
         * lookup in decrypt starts from.
         */
        private var nameData: ByteArray? = null
        private var nameDataTag = 0

        /**
         * Placed after the nameData and nameDataTag initializers because companion initializers
         * run in source order; placed earlier, its values would be reset to null and 0.
         */
        init {
            initNameData()
        }

        /**
         * Stepped mod 128 inside decrypt only; they never change what decrypt outputs.
         */
        private var cipherCounter = 0
        private var cipherCounterNext = 1
        private var flowState = 0
        private var flowStep = 1
        /**
         * Key words; decrypt passes each through a reflectively found int-to-int static method to
         * get the round keys.
         */
        private var key: IntArray? = intArrayOf()

        // Feistel decryption of int pairs with round keys resolved from [key]; keeps the first [length] chars.
        private fun decrypt(data: IntArray, length: Int, out: Array<Any?>) {
            // Holds the block index and the two 32-bit halves, and is passed as the state argument
            // of the reflected round and step methods.
            val state = CipherState()
            val block = CharArray(4)
            // Each int yields two 16-bit chars, so every pair of ints fills four chars.
            val chars = CharArray(data.size * 2)
            var keys = key
            // This pass only sets size, the length of the round-key array; the words copied into
            // it come from the second pass below.
            if (keys != null) {
                val step = cipherCounterNext + 121
                cipherCounter = step % 128
                val size = keys.size
                val resolved = IntArray(size)
                for (i in 0 until size) {
                    val word = keys[i]
                    val transformed = try {
                        val args = arrayOf<Any?>(word)
                        val methods = ReflectionCache.methods
                        // Resolved once and cached under this key; every later call, in this pass
                        // and the next, reuses the cached method.
                        var method = methods[2088758631]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                34 - (KeyEvent.getMaxKeyCode() shr 16),
                                View.combineMeasuredStates(0, 0).toChar(),
                                Gravity.getAbsoluteGravity(0, 0) + 1194
                            ) as Class<*>
                            val seed = nameData!![0]
                            val start = seed
                            val name = arrayOfNulls<Any>(1)
                            // With start equal to seed and offset seed minus 1, the first char is
                            // 121 minus seed and the table reads begin at index seed plus 5.
                            decodeName(seed, start.toInt(), (start - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps a thrown exception in InvocationTargetException, so
                        // rethrowing its cause surfaces the method's own exception; a failure
                        // without a cause is rethrown as is.
                        throw e.cause ?: e
                    }
                    resolved[i] = transformed
                }
                keys = resolved
            }
            val size = keys!!.size
            val roundKeys = IntArray(size)
            var keyCopy = key
            if (keyCopy != null) {
                val step = cipherCounter + 57
                cipherCounterNext = step % 128
                val copySize = keyCopy.size
                val resolved = IntArray(copySize)
                for (i in 0 until copySize) {
                    val word = keyCopy[i]
                    val transformed = try {
                        val args = arrayOf<Any?>(word)
                        val methods = ReflectionCache.methods
                        var method = methods[2088758631]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                Color.blue(0) + 34,
                                TextUtils.indexOf("", "", 0, 0).toChar(),
                                1194 - Color.blue(0)
                            ) as Class<*>
                            val seed = nameData!![0]
                            val start = seed
                            val name = arrayOfNulls<Any>(1)
                            decodeName(seed, start.toInt(), (start - 1).toByte().toShort(), name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[2088758631] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    resolved[i] = transformed
                }
                keyCopy = resolved
            }
            // Copies size entries; both passes map the same key array, so the two lengths agree.
            System.arraycopy(keyCopy!!, 0, roundKeys, 0, size)
            state.index = 0
            // The local index++ never touches state.index, so the loop ends only when the step
            // method called at the end of each block moves state.index forward.
            while (state.index < data.size) {
                var index = state.index
                val first = data[index]
                // Each int splits into its high and low 16 bits; 0x00010002, for example, gives
                // chars 0x0001 and 0x0002.
                val c0 = (first shr 16).toChar()
                block[0] = c0
                val c1 = first.toChar()
                block[1] = c1
                val c2 = (data[index + 1] shr 16).toChar()
                block[2] = c2
                // Moves to the second int of the pair, the same one read as data[index + 1] above,
                // so index + 1 must lie inside data.
                index++
                val c3 = data[index].toChar()
                block[3] = c3
                // Rebuilding from the unsigned chars restores the ints exactly, so left is
                // data[index] and right is data[index + 1].
                state.left = (c0.code shl 16) + c1.code
                state.right = (c2.code shl 16) + c3.code
                // Called once before the rounds and once after the block is written, so the same
                // pair of calls brackets every block.
                CipherState.reverseKeys(roundKeys)
                // The rounds read roundKeys[0] through [15] and the final step reads [16] and
                // [17], so the array needs at least 18 entries.
                for (round in 0 until 16) {
                    val step = cipherCounter + 105
                    cipherCounterNext = step % 128
                    // Each round XORs its key into left, passes mix(left) to the reflected round
                    // method, moves right into left and takes the method's int as the new right.
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.mix(state.left)
                    val result = try {
                        val args = arrayOf<Any?>(state, mixed, state, state)
                        val methods = ReflectionCache.methods
                        var method = methods[-525720768]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", '0', 0) + 52,
                                (TextUtils.getCapsMode("", 0, 0) + 9557).toChar(),
                                3031 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>
                            val seed = nameData!![0]
                            val start = (seed + 4).toByte()
                            val name = arrayOfNulls<Any>(1)
                            // Start is seed plus 4 and offset seed minus 1, so the table reads
                            // begin at the same index as in the key lookup, but the first char is
                            // 4 lower.
                            decodeName(seed, start.toInt(), (start - 5).toByte().toShort(), name)
                            method = owner.getMethod(
                                name[0] as String,
                                Any::class.java,
                                Int::class.javaPrimitiveType,
                                Any::class.java,
                                Any::class.java
                            )
                            methods[-525720768] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = result
                }
                val left = state.left
                val right = state.right
                // After the last round the halves cross once more: right becomes left XOR
                // roundKeys[16], and left becomes the old right XOR roundKeys[17].
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                // ushr yields the unsigned high half and toChar keeps the low 16 bits, matching
                // how the input was split.
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.reverseKeys(roundKeys)
                // Output starts at chars[index * 2]: a pair at data index 2 fills chars 4 to 7,
                // which fits chars of size data.size * 2 when index moves by two per pair.
                val position = state.index
                chars[position * 2] = block[0]
                chars[position * 2 + 1] = block[1]
                chars[position * 2 + 2] = block[2]
                chars[position * 2 + 3] = block[3]
                try {
                    val args = arrayOf<Any?>(state, state)
                    val methods = ReflectionCache.methods
                    var method = methods[-1688645334]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getWindowTouchSlop() shr 8) + 52,
                            (View.resolveSizeAndState(0, 0, 0) + 31654).toChar(),
                            2113 - Color.red(0)
                        ) as Class<*>
                        val seed = nameData!![0]
                        val start = (seed + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        // The offset is the negated start, so with start equal to seed plus 1 the
                        // table reads begin at index 5 minus seed.
                        decodeName(seed, start.toInt(), (-start).toByte().toShort(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methods[-1688645334] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // String throws if length is greater than chars.size.
            out[0] = String(chars, 0, length)
        }

        // Builds a method name from running sums over [nameData]; each byte becomes one character.
        private fun decodeName(seed: Byte, start: Int, offset: Short, out: Array<Any?>) {
            // Positive only when seed is 0 or below; seed -3, for example, gives 7 chars.
            val length = 1 - seed * 2
            val data = nameData
            // The first char is 121 minus start; each later char adds the next table byte, read
            // from index offset + 6 upward, to the running value.
            var value = 121 - start
            var index = offset + 5
            val bytes = ByteArray(length)
            var position = 0
            if (data == null) {
                value = length + value
            }
            while (true) {
                val next = position + 1
                index++
                bytes[position] = value.toByte()
                // The check follows the store, so exactly length bytes are written and the table
                // is read length - 1 times.
                if (next == length) {
                    // Masking with 0xff maps each byte to 0..255, so negative bytes become chars
                    // 128 to 255.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                val part = data!![index]
                position = next
                value = part + value
            }
        }

        /**
         * Called from the companion's init; it replaces the null table with an empty one and sets
         * the tag to 11.
         */
        private fun initNameData() {
            nameData = byteArrayOf()
            nameDataTag = 11
        }
    }
}
