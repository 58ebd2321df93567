/*
 * Holds a name, a count and a value, and builds their text form by joining them with separator
 * pieces that a private block decoder produces at run time. The decoder first maps its key table
 * through a method found by reflection, then runs each pair of ints through sixteen keyed rounds.
 * Further reflected methods do the rounds and advance the block position, and their Method objects
 * are kept in MethodCache.methods under fixed integer keys. Every accessor and toString() also
 * steps the flagA and flagB counters in the companion object, so results depend on the order of
 * earlier calls across all instances.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/** 保存名稱、數量與內容的值容器；toString() 以解碼出的分隔字串組合三者 */
class DecodedInfo(private val name: String, private val count: Int, private val value: String) {
    /**
     * Sets flagA to flagB + 7 modulo 128 and throws NullPointerException when that sum is odd;
     * from the starting flagB of 1 the sum is 8, so the name is returned.
     */
    fun name(): String {
        val next = flagB + 7
        flagA = next % 128
        if (next % 2 != 0) {
            throw NullPointerException()
        }
        return name
    }

    /**
     * Sets flagA to flagB + 11 and then flagB to that result + 55, both modulo 128, and throws
     * ArithmeticException when the second sum is even; from flagB = 1 this gives flagA = 12 and
     * flagB = 67, which is odd, so the count is returned.
     */
    fun count(): Int {
        val first = flagB + 11
        val firstState = first % 128
        flagA = firstState
        val result = count
        val second = firstState + 55
        flagB = second % 128
        if (second % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return result
    }

    /**
     * Returns the value only when flagB + 29 is even; flagA first takes that sum modulo 128 and,
     * on the returning path, is overwritten with flagB + 23 modulo 128.
     */
    fun value(): String {
        var state = flagB
        val next = state + 29
        flagA = next % 128
        if (next % 2 == 0) {
            val result = value
            state += 23
            flagA = state % 128
            return result
        }
        throw NullPointerException()
    }

    /**
     * Builds piece, name, piece, count, piece, value, piece in that order; each piece comes from
     * decode() with its own int data and length and is interned before it is appended.
     */
    override fun toString(): String {
        val builder = StringBuilder()
        val prefixData = IntArray(0)
        val prefixLength = TextUtils.indexOf("", "", 0, 0) + 7
        val prefixOut = arrayOfNulls<Any>(1)
        decode(prefixData, prefixLength, prefixOut)
        val withName = builder.append((prefixOut[0] as String).intern()).append(name)
        val countData = IntArray(0)
        val complexToFloat = TypedValue.complexToFloat(0)
        // complexToFloat(0) is 0.0f, so its sign term is 0 and the length of the piece before the
        // count is 5.
        val countLength = 5 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val countOut = arrayOfNulls<Any>(1)
        decode(countData, countLength, countOut)
        val withCount = withName.append((countOut[0] as String).intern()).append(count)
        val valueData = IntArray(0)
        val valueLength = TextUtils.getOffsetBefore("", 0) + 5
        val valueOut = arrayOfNulls<Any>(1)
        decode(valueData, valueLength, valueOut)
        val withValue = withCount.append((valueOut[0] as String).intern()).append(value)
        // The closing piece is the only one with non-empty data: one pair of ints, which decode()
        // turns into one four-char block.
        val suffixData = intArrayOf(1121142119, -781377924)
        val pointLength = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0, so the sign term adds nothing and the length is 2, keeping the
        // first two of the four decoded chars.
        val suffixLength = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) + 2
        val suffixOut = arrayOfNulls<Any>(1)
        decode(suffixData, suffixLength, suffixOut)
        val result = withValue.append((suffixOut[0] as String).intern()).toString()
        // flagB is stepped from flagA + 29 modulo 128 only after the string is complete.
        val next = flagA + 29
        flagB = next % 128
        return result
    }

    private companion object {
        // 解碼反射方法名稱所用的位元組表
        private val encodedBytes: ByteArray? = byteArrayOf()
        private const val ENCODED_SEED = 206
        /**
         * cursor is only read here, as the base for cursorNext updates in decode(); cursorNext is
         * only written.
         */
        private var cursor = 0
        private var cursorNext = 1
        /**
         * Shared by every instance; each accessor steps them, and their parity decides whether it
         * returns or throws.
         */
        private var flagA = 0
        private var flagB = 1
        /**
         * Key table for decode(); each entry passes through a reflected int-to-int method before
         * use, and its length sets the working key length.
         */
        private var intTable: IntArray? = IntArray(0)

        /** 以金鑰表對成對的 int 區塊做 16 輪解碼，並把前 length 個字元放入 out[0] */
        private fun decode(input: IntArray, length: Int, out: Array<Any?>) {
            // Carries left, right and counter for the block being processed; the reflected round
            // and advance methods take it as an argument.
            val state = CipherState()
            val block = CharArray(4)
            // Two output chars per input int, so each pair of ints yields four chars.
            val chars = CharArray(input.size * 2)
            // A stored exception makes the code leave the labelled run block, so the rethrow after
            // it runs only when a reflected call failed.
            var failure: Throwable? = null
            run decoding@{
                // 先將金鑰表逐項經由反射取得的轉換方法映射
                var table = intTable
                val original = table
                if (original != null) {
                    val mapped = IntArray(original.size)
                    for (index in original.indices) {
                        // cursorNext becomes cursor + 111 modulo 128 for each entry; the mapping
                        // itself does not use it.
                        val step = cursor + 111
                        cursorNext = step % 128
                        val entry = original[index]
                        val converted = try {
                            val args = arrayOf<Any?>(entry)
                            val cache = MethodCache.methods
                            // The Method is resolved once, from the class returned by
                            // MethodCache.loadClass and a name built by decodeName(), and then
                            // reused from the shared cache.
                            var cached = cache[2088758631]
                            if (cached == null) {
                                val type = MethodCache.loadClass(
                                    33 - TextUtils.indexOf("", '0', 0),
                                    (-1 - TextUtils.indexOf("", '0', 0)).toChar(),
                                    (android.os.Process.getThreadPriority(0) + 20 shr 6) + 1194
                                ) as Class<*>
                                val start = (encodedBytes!![2] + 1).toByte()
                                val offset = start
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(start.toShort(), offset.toInt(), offset, nameOut)
                                cached = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[2088758631] = cached
                            }
                            (cached as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            failure = e
                            return@decoding
                        }
                        mapped[index] = converted
                    }
                    // Only the size of this first mapped table is used afterwards; the working
                    // keys come from the second pass below.
                    table = mapped
                }
                val size = table!!.size
                val working = IntArray(size)
                var keys = intTable
                if (keys != null) {
                    val step = cursor + 53
                    cursorNext = step % 128
                    val total = keys.size
                    val mapped = IntArray(total)
                    // When cursor + 53 is even the pass starts at index 1, leaving mapped[0] at 0.
                    var index = if (step % 2 == 0) 1 else 0
                    while (index < total) {
                        val entry = keys[index]
                        val converted = try {
                            val args = arrayOf<Any?>(entry)
                            val cache = MethodCache.methods
                            var cached = cache[2088758631]
                            if (cached == null) {
                                val first = KeyEvent.normalizeMetaState(0) + 34
                                val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                                val type = MethodCache.loadClass(
                                    first,
                                    (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                    1242 - AndroidCharacter.getMirror('0').code
                                ) as Class<*>
                                val start = (encodedBytes!![2] + 1).toByte()
                                val offset = start
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(start.toShort(), offset.toInt(), offset, nameOut)
                                cached = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[2088758631] = cached
                            }
                            (cached as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            failure = e
                            return@decoding
                        }
                        mapped[index] = converted
                        index++
                    }
                    keys = mapped
                }
                // Both passes map intTable, so keys has the same length as the table whose size is
                // copied here.
                System.arraycopy(keys, 0, working, 0, size)
                // counter is the index of the current int pair; the reflected advance call at the
                // end of each block moves it, not this loop.
                state.counter = 0
                while (state.counter < input.size) {
                    val position = state.counter
                    val first = input[position]
                    // Each int is split into its high and low 16 bits as chars, and the chars are
                    // joined back into the left and right 32-bit words.
                    block[0] = (first shr 16).toChar()
                    block[1] = first.toChar()
                    block[2] = (input[position + 1] shr 16).toChar()
                    block[3] = input[position + 1].toChar()
                    state.left = (block[0].code shl 16) + block[1].code
                    state.right = (block[2].code shl 16) + block[3].code
                    // mix() runs on the working keys before and after every block, so the keys a
                    // block sees depend on how many blocks came before it.
                    CipherState.mix(working)
                    for (round in 0 until 16) {
                        // Each round XORs left with round key working[round], passes it through
                        // roundFunction, and the reflected call combines that with state into the
                        // new right while the old right becomes left.
                        state.left = state.left xor working[round]
                        val stepped = CipherState.roundFunction(state.left)
                        val result = try {
                            val args = arrayOf<Any?>(state, stepped, state, state)
                            val cache = MethodCache.methods
                            var cached = cache[-525720768]
                            if (cached == null) {
                                val classKey = 51 - (ViewConfiguration.getTapTimeout() shr 16)
                                val classChar = (9556 - ExpandableListView.getPackedPositionChild(0L)).toChar()
                                val nanos = SystemClock.elapsedRealtimeNanos()
                                val type = MethodCache.loadClass(
                                    classKey,
                                    classChar,
                                    3032 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1)
                                ) as Class<*>
                                val bytes = encodedBytes!!
                                val start = (bytes[2] + 1).toByte()
                                val offset = bytes.size.toByte()
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(start.toShort(), offset.toInt(), (offset - 4).toByte(), nameOut)
                                cached = type.getMethod(
                                    nameOut[0] as String,
                                    Any::class.java,
                                    Int::class.javaPrimitiveType,
                                    Any::class.java,
                                    Any::class.java
                                )
                                cache[-525720768] = cached
                            }
                            (cached as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            failure = e
                            return@decoding
                        }
                        state.left = state.right
                        state.right = result
                    }
                    // After 16 rounds the halves are swapped and XORed with keys 16 and 17, so
                    // working needs at least 18 entries.
                    val left = state.left
                    val right = state.right
                    val newRight = left xor working[16]
                    state.right = newRight
                    val newLeft = right xor working[17]
                    state.left = newLeft
                    block[0] = (newLeft ushr 16).toChar()
                    block[1] = newLeft.toChar()
                    block[2] = (newRight ushr 16).toChar()
                    block[3] = newRight.toChar()
                    CipherState.mix(working)
                    // Writes at counter * 2 because each int gives two chars; the four chars cover
                    // input[counter] and input[counter + 1].
                    val offset = state.counter
                    chars[offset * 2] = block[0]
                    chars[offset * 2 + 1] = block[1]
                    chars[offset * 2 + 2] = block[2]
                    chars[offset * 2 + 3] = block[3]
                    // 透過反射方法推進區塊位置
                    try {
                        val args = arrayOf<Any?>(state, state)
                        val cache = MethodCache.methods
                        var cached = cache[-1688645334]
                        if (cached == null) {
                            val uptime = SystemClock.uptimeMillis()
                            val type = MethodCache.loadClass(
                                (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 51,
                                (31654 - (android.os.Process.myPid() shr 22)).toChar(),
                                ExpandableListView.getPackedPositionChild(0L) + 2114
                            ) as Class<*>
                            val base = encodedBytes!![2]
                            val offsetByte = (-base).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(
                                (base + 1).toByte().toShort(),
                                offsetByte.toInt(),
                                (offsetByte - 1).toByte(),
                                nameOut
                            )
                            cached = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                            cache[-1688645334] = cached
                        }
                        (cached as Method).invoke(null, *args)
                    } catch (e: Throwable) {
                        failure = e
                        return@decoding
                    }
                }
                // Only the first length chars are kept, so length must not exceed twice the input
                // size.
                out[0] = String(chars, 0, length)
                return
            }
            // Reflection wraps an exception thrown by the invoked method; rethrowing its cause
            // surfaces that exception, and an error with no cause is thrown as is.
            val error = failure!!
            val cause = error.cause
            if (cause != null) {
                throw cause
            }
            throw error
        }

        /** 由位元組表累加出反射方法名稱，放入 out[0] */
        private fun decodeName(start: Short, offset: Int, step: Byte, out: Array<Any?>) {
            // The name is 1 - start * 3 bytes long; the first byte is 121 - offset, and each later
            // byte adds encodedBytes at an index that starts at 4 - step * 2 and grows by one per
            // byte.
            val source = encodedBytes
            var index = 3 - step * 2
            val size = 1 - start * 3
            var current = 121 - offset
            val result = ByteArray(size)
            var position = 0
            if (source == null) {
                // With no table, the first byte is size + index instead.
                current = size + index
            }
            while (true) {
                index++
                val next = position + 1
                result[position] = current.toByte()
                if (next == size) {
                    // ISO-8859-1 maps each byte to the char with the same code, so the bytes
                    // become the name one char each.
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                current += source!![index]
                position = next
            }
        }
    }
}
