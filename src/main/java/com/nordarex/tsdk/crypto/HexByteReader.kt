/*
 * Returns one byte of a HexRecord's hex payload by decoding the two characters at twice the index.
 * byteAt and getByteAt update shared counters around the read and return only when those counters
 * have the expected parity. A null payload leads to an exception whose message comes from decode.
 * decode transforms a char array two characters at a time through sixteen rounds, calling methods
 * that ClassRegistry resolves by reflection and keeps in its methodCache. buildLookupName builds
 * one of those method names from the key bytes, which initKey sets when the object is initialised.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

object HexByteReader {

    /**
     * initKey sets this to an empty array; decode and buildLookupName read bytes from it.
     */
    private var key: ByteArray? = null
    private var keySeed: Int = 0
    // Control-flow counters, updated on every call
    private var counterA: Int = 0
    private var counterB: Int = 1
    private var flowCounter: Int = 0
    private var flowSeed: Int = 1
    // Round keys of the string decoder
    private var keyCharA: Char = '\uf84c'
    private var keyCharB: Char = '\u5562'
    private var keyCharC: Char = '\u6c99'
    private var keyCharD: Char = '\u34ad'

    /**
     * Runs before any member of the object is first used, so key is already assigned when decode
     * or buildLookupName reads it.
     */
    init {
        initKey()
    }

    /** Returns the byte at index [i] of the record's hex string. */
    @JvmStatic
    fun byteAt(x: HexRecord, i: Int): Int {
        val entry = flowSeed + 47
        flowCounter = entry % 128
        val v1 = getByteAt(x, i)
        // Trace of a first call: getByteAt leaves flowCounter at 1 + 97 = 98, so exit is 98 + 29 =
        // 127, which is odd, and the byte is returned while flowSeed becomes 127.
        val exit = flowCounter + 29
        flowSeed = exit % 128
        if (exit % 2 != 0) {
            return v1
        }
        throw NullPointerException()
    }

    private fun getByteAt(x: HexRecord, i: Int): Int {
        val entry = flowSeed + 53
        flowCounter = entry % 128
        val hex = x.getPayload().getHex()
        // Byte index i covers hex characters 2i and 2i + 1, so i = 3 reads substring(6, 8); an
        // index beyond the payload makes substring throw.
        val start = i shl 1
        val end = start + 2
        if (hex != null) {
            val v = HexDecoder.decode(hex.substring(start, end))[0]
            val exit = flowSeed + 97
            flowCounter = exit % 128
            // On a first call exit is 1 + 97 = 98, which is even, so the decoded value is
            // returned.
            if (exit % 2 == 0) {
                return v.toInt()
            }
            throw ArithmeticException("/ by zero")
        }
        // Reached only when the payload has no hex string.
        throw NullPointerException(decode("", (Process.myTid() shr 22) + 53).intern())
    }

    // Decodes the string two chars at a time through 16 reflectively resolved rounds each.
    private fun decode(encoded: String?, length: Int): String {
        // encoded must not be null, and pairs are read as src[pos] and src[pos + 1], so an odd
        // length runs past the array.
        val src = encoded!!.toCharArray()
        val state = DecodeState()
        val dst = CharArray(src.size)
        state.index = 0
        val window = CharArray(2)
        pairs@ while (true) {
            // Nothing in this method advances state.index; each pass of the outer loop reads it
            // again after the invoked method has received state.
            var pos = state.index
            if (pos >= src.size) {
                break
            }
            window[0] = src[pos]
            pos++
            window[1] = src[pos]
            // sum falls by 40503 in each of the 16 rounds, from 58224 to 17721 after the first
            // round and to -589824 after the last.
            var sum = 58224
            var round = 0
            while (true) {
                // After sixteen rounds the finished pair is written to the same two positions of
                // dst that it was read from.
                if (round >= 16) {
                    val start = state.index
                    dst[start] = window[0]
                    dst[start + 1] = window[1]
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val methods = ClassRegistry.methodCache
                        // The first lookup resolves the class and method and stores them under
                        // this id, so later pairs reuse the cached Method.
                        var method = methods.get(575768547)
                        if (method == null) {
                            val distance = PointF.length(0.0f, 0.0f)
                            val owner = ClassRegistry.lookupClass(
                                (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1) + 39,
                                TextUtils.indexOf("", "", 0, 0).toChar(),
                                1740 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                            ) as Class<*>
                            val nameSeed = (key!![3] - 1).toByte()
                            method = owner.getMethod(
                                buildLookupName(nameSeed.toInt(), nameSeed.toShort(), nameSeed),
                                Any::class.java,
                                Any::class.java
                            )
                            methods.put(575768547, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        // Method.invoke wraps exceptions in InvocationTargetException; rethrowing
                        // the cause surfaces the original exception.
                        throw t.cause ?: t
                    }
                    val step = counterB + 41
                    counterA = step % 128
                    continue@pairs
                }
                val stepB = counterA + 107
                counterB = stepB % 128
                val nxt = window[1]
                val cur = window[0]
                // Mixes the first character with the running sum and with a shifted copy of
                // itself, combined with keyCharB, to form the inputs for the call that updates the
                // second character.
                val mixed = (cur.code + sum) xor
                    ((cur.code shl 4) + (keyCharB.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val shifted = cur.code ushr 5
                val methods = ClassRegistry.methodCache
                val first = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = keyCharA.code
                    args[2] = shifted
                    args[1] = mixed
                    args[0] = nxt.code
                    var method = methods.get(278554171)
                    if (method == null) {
                        val owner = ClassRegistry.lookupClass(
                            42 - TextUtils.lastIndexOf("", '0'),
                            (ExpandableListView.getPackedPositionType(0L) + 52893).toChar(),
                            (ViewConfiguration.getFadingEdgeLength() shr 16) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        methods.put(278554171, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // The second character is replaced first, and the following step reads this new
                // value together with the unchanged first character.
                window[1] = first
                val head = window[0]
                val mixedNext = (first.code + sum) xor
                    ((first.code shl 4) + (keyCharC.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val shiftedNext = first.code ushr 5
                val second = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = keyCharD.code
                    args[2] = shiftedNext
                    args[1] = mixedNext
                    args[0] = head.code
                    // This uses the same cache id as the first call in the round, so after that
                    // call this lookup finds the stored Method.
                    var method = methods.get(278554171)
                    if (method == null) {
                        val owner = ClassRegistry.lookupClass(
                            43 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
                            (52893 - Color.alpha(0)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 340
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = owner.getMethod("", intType, intType, intType, intType)
                        methods.put(278554171, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // Both halves of the window are now updated for this round, and the next round
                // starts from them with a smaller sum.
                window[0] = second
                sum -= 40503
                round++
            }
        }
        // Only the first length characters are kept, so length must not exceed the size of src.
        return String(dst, 0, length)
    }

    private fun buildLookupName(codeLength: Int, magic: Short, fill: Byte): String {
        // Key bytes are read starting at index fill * 4 + 4, and the name has codeLength * 3 + 1
        // characters; for example, codeLength 2 gives 7 characters built from the key bytes at
        // offset through offset + 5.
        var offset = fill * 4 + 4
        val len2 = codeLength * 3 + 1
        val bytes = key
        var acc = 110 - magic * 2
        val text = ByteArray(len2)
        var pos = -1
        val last = len2 - 1
        if (bytes == null) {
            offset++
            acc = last + acc
        }
        // The first character is acc itself, and each later character adds the next key byte to
        // the running total, with overflow wrapping when it is stored as a byte.
        while (true) {
            pos++
            text[pos] = acc.toByte()
            if (pos == last) {
                // Each stored byte is masked with 0xFF, so every character has a code from 0 to
                // 255.
                return String(CharArray(text.size) { (text[it].toInt() and 0xFF).toChar() })
            }
            val step = bytes!![offset]
            offset++
            acc += step
        }
    }

    private fun initKey() {
        key = ByteArray(0)
        keySeed = 98
    }
}
