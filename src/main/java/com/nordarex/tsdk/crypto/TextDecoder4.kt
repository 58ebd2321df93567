package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/**
 * Splits decoded tag data into a four-character prefix, one or two binary fields and a trailing
 * text part, and joins them back in encode; decode has to run before encode or any getter, because
 * the read helpers throw UninitializedPropertyAccessException while a field is still null.
 */
class TextDecoder4 : BaseDecoder(BaseTag.discretionaryTagData.key()) {

    /**
     * Rebuilds the text as partA, the Codec.toText form of dataB, optionally that of dataA, then
     * partB, and passes Codec.decode of it to setBuffer before super.encode; the dispatch calls
     * here return dataB, so the ByteBits check looks at dataB's first byte with 7, the same check
     * decode uses to decide whether dataA text was present.
     */
    override fun encode(): ByteArray {
        val result: String
        val step: Int
        // These dispatch keys add up to 0, not 1, so dispatch returns dataB.
        if (!(ByteBits.dispatch(
                arrayOf<Any?>(
                    (dispatch(arrayOf<Any>(this), -1914264142, 1914264142, System.identityHashCode(this)) as ByteArray)[0],
                    7
                ), -1494477945, 1494477945, 7
            ) as Boolean)
        ) {
            result = StringBuilder().append(readPartA())
                .append(Codec.toText(dispatch(arrayOf<Any>(this), -1914264142, 1914264142, System.identityHashCode(this)) as ByteArray))
                .append(Codec.toText(dispatch(arrayOf<Any>(this), -178059803, 178059804, System.identityHashCode(this)) as ByteArray))
                .append(readPartB()).toString()
            // stateA and stateB are companion counters shared by every instance; each helper
            // advances one of them modulo 128, and the branch only changes which counter is
            // written.
            step = stateA + 81
            stateB = step % 128
        } else {
            result = StringBuilder().append(readPartA())
                .append(Codec.toText(dispatch(arrayOf<Any>(this), -1914264142, 1914264142, System.identityHashCode(this)) as ByteArray))
                .append(readPartB()).toString()
            step = stateB + 39
            stateA = step % 128
        }
        setBuffer(Codec.decode(result))
        return super.encode()
    }

    /**
     * Calls super.decode, turns the stored buffer into text and slices it by character position,
     * so the text must hold at least 8 characters, or 12 when dataA is read, or substring throws
     * StringIndexOutOfBoundsException; the value from super.decode is returned unchanged.
     */
    override fun decode(bs: ByteArray?, i: Int): Int {
        val entry = stateA + 55
        stateB = entry % 128
        val codeList: String
        val ret: Int
        val str: String?
        if (entry % 2 != 0) {
            val complexToFloat = TypedValue.complexToFloat(0)
            // complexToFloat(0) is 0.0, so the sign term is 0 and keyOffset becomes 127.
            val keyOffset = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 127
            val decoded = arrayOfNulls<Any>(1)
            // decryptInto leaves its result in decoded[0]; that text becomes the message of the
            // NullPointerException thrown below when the buffer text is null.
            decryptInto(null, "", null, keyOffset, decoded)
            codeList = (decoded[0] as String).intern()
            ret = super.decode(bs, i)
            str = Codec.toText(buffer)
        } else {
            val complexToFloat = TypedValue.complexToFloat(1)
            // A complex value of 1 has no mantissa bits above bit 8, so complexToFloat gives 0.0
            // and keyOffset is 0 * 53 = 0.
            val keyOffset = (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) * 53
            val decoded = arrayOfNulls<Any>(1)
            decryptInto(null, "", null, keyOffset, decoded)
            codeList = (decoded[0] as String).intern()
            ret = super.decode(bs, i)
            str = Codec.toText(buffer)
        }
        if (str == null) {
            throw NullPointerException(codeList)
        }
        // Characters 0 to 3 become partA and 4 to 7 are decoded into dataB; dataB must be written
        // first, since the check below reads its first byte through dispatch.
        writePartA(str.substring(0, 4))
        writeDataB(Codec.decode(str.substring(4, 8)))
        if (ByteBits.dispatch(
                arrayOf<Any?>(
                    (dispatch(arrayOf<Any>(this), -1914264142, 1914264142, System.identityHashCode(this)) as ByteArray)[0],
                    7
                ), -1494477945, 1494477945, 7
            ) as Boolean
        ) {
            // When the check holds there is no dataA text, so dataA becomes two zero bytes and
            // partB takes everything from index 8; encode leaves dataA out in that same case, so
            // both directions agree.
            writeDataA(byteArrayOf(0, 0))
            writePartB(str.substring(8))
        } else {
            // Otherwise characters 8 to 11 are decoded into dataA and partB starts at index 12.
            writeDataA(Codec.decode(str.substring(8, 12)))
            writePartB(str.substring(12))
            val step = stateB + 91
            stateA = step % 128
        }
        return ret
    }

    /**
     * Text fields filled by decode and null until then.
     */
    private var partA: String? = null

    private var partB: String? = null
    /**
     * Binary fields; dataA is reached through keyBytesA and dataB through dispatch and keyBytesB.
     */
    private var dataA: ByteArray? = null
    private var dataB: ByteArray? = null

    /**
     * Returns partA or throws UninitializedPropertyAccessException while it is null; the counter
     * arithmetic only advances stateA.
     */
    private fun readPartA(): String {
        val value = partA
        if (value != null) {
            val counter = stateB
            val first = counter + 23
            stateA = first % 128
            val second = counter + 79
            stateA = second % 128
            if (second % 2 == 0) {
                return value
            }
            throw NullPointerException()
        }
        throw UninitializedPropertyAccessException("")
    }

    private fun writePartA(value: String) {
        val step = stateB + 83
        stateA = step % 128
        if (step % 2 == 0) {
            partA = value
            return
        }
        partA = value
        throw NullPointerException()
    }

    /**
     * Stores the array that dispatch later returns for any key sum other than 1.
     */
    private fun writeDataB(value: ByteArray) {
        val step = stateB + 67
        stateA = step % 128
        if (step % 2 == 0) {
            dataB = value
            return
        }
        dataB = value
        throw NullPointerException()
    }

    private fun writeDataA(value: ByteArray) {
        val step = stateB + 17
        stateA = step % 128
        if (step % 2 == 0) {
            dataA = value
            return
        }
        dataA = value
        throw NullPointerException()
    }

    /**
     * Returns partB or throws UninitializedPropertyAccessException when decode has not set it.
     */
    private fun readPartB(): String {
        var counter = stateB
        val step = counter + 31
        stateA = step % 128
        val value = partB
        if (value != null) {
            counter += 53
            stateA = counter % 128
            return value
        }
        throw UninitializedPropertyAccessException("")
    }

    private fun writePartB(value: String) {
        val step = stateA + 71
        stateB = step % 128
        if (step % 2 != 0) {
            partB = value
        } else {
            partB = value
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * These keys add up to 1, so dispatch returns dataA.
     */
    fun keyBytesA(): ByteArray {
        return dispatch(arrayOf<Any>(this), -178059803, 178059804, System.identityHashCode(this)) as ByteArray
    }

    /**
     * These keys add up to 0, so dispatch returns dataB.
     */
    fun keyBytesB(): ByteArray {
        return dispatch(arrayOf<Any>(this), -1914264142, 1914264142, System.identityHashCode(this)) as ByteArray
    }

    companion object {

        /**
         * Byte table that buildKeyString reads after the first character of a name.
         */
        private val nameTable: ByteArray? = byteArrayOf()
        private const val NAME_SEED = 225
        private var cipherStateA = 0
        private var cipherStateB = 1
        private var stateA = 0
        private var stateB = 1
        /**
         * readBytes and readChars pick the input of decryptInto: the bytes of source first, then
         * the chars of destination, and the int array offset only when both are false.
         */
        private var readChars = true
        private var readBytes = true
        /**
         * Seed handed to the reflected shift method; decryptInto subtracts the result from every
         * output char.
         */
        private var shiftSeed = 1517327258
        private var charTable: CharArray = charArrayOf()

        // Picks dataB or dataA of the instance in args[0], depending on the three keys.
        @JvmStatic
        fun dispatch(args: Array<Any>, first: Int, second: Int, hash: Int): Any {
            // The hash argument cancels out: the three bracketed terms reduce to ~hash | (first &
            // second), ~hash & ~(first & second) and first ^ second, and the whole sum simplifies
            // to first + second, so only a sum of exactly 1 selects dataA, e.g. -178059803 +
            // 178059804 = 1, while -1914264142 + 1914264142 = 0 selects dataB.
            val notFirst = first.inv()
            val notSecond = second.inv()
            return if (first * -661 + second * -661 + (hash.inv() or (notFirst or notSecond).inv()) * 1324 +
                ((hash or second).inv() or (first or hash).inv()) * -1324 +
                ((first or notSecond).inv() or (second or notFirst).inv()) * 662 != 1
            ) getB(args) else getA(args)
        }

        /**
         * Casts args[0] to TextDecoder4 and returns its dataB, throwing
         * UninitializedPropertyAccessException when decode has not set it.
         */
        private fun getB(param: Array<Any>): Any {
            val tmp = (param[0] as TextDecoder4).dataB
            if (tmp != null) {
                val step = stateA + 57
                stateB = step % 128
                if (step % 2 != 0) {
                    return tmp
                }
                throw NullPointerException()
            }
            throw UninitializedPropertyAccessException("")
        }

        /**
         * Same as getB, but for dataA.
         */
        private fun getA(param: Array<Any>): Any {
            val tmp = (param[0] as TextDecoder4).dataA
            if (tmp != null) {
                val first = stateA + 57
                stateB = first % 128
                val second = stateB + 85
                stateA = second % 128
                return tmp
            }
            throw UninitializedPropertyAccessException("")
        }

        // Maps the chars, bytes or ints of the input through the char table into a string stored in out[0].
        private fun decryptInto(destination: String?, source: String?, offset: IntArray?, keyOffset: Int, out: Array<Any?>) {
            // Each stage advances cipherStateA and cipherStateB, counters kept apart from stateA
            // and stateB.
            val entry = cipherStateB + 37
            cipherStateA = entry % 128
            if (entry % 2 != 0) {
                throw NullPointerException()
            }
            val bytes = if (source != null) source.toByteArray(charset("")) else null
            val sourceChars: CharArray?
            if (destination == null) {
                sourceChars = null
            } else {
                val charStep = cipherStateB + 89
                cipherStateA = charStep % 128
                sourceChars = destination.toCharArray()
            }
            // DecodeState carries index and length; in the byte and char loops a reflected method
            // advances index, while the int loop steps it directly.
            val state = DecodeState()
            var table = charTable
            val length = table.size
            val mapped = CharArray(length)
            val tableStep = cipherStateB + 111
            cipherStateA = tableStep % 128
            // Each charTable entry is mapped through a static (int) -> char method that
            // MethodCache.find and getMethod resolve once; it is then cached under 437526885, so
            // later calls skip the lookup.
            for (i in 0 until length) {
                val c = table[i]
                val charValue: Char
                try {
                    var method = MethodCache.map[437526885]
                    if (method == null) {
                        val owner = MethodCache.find(
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 51,
                            (15254 - TextUtils.getCapsMode("", 0, 0)).toChar(),
                            (android.os.Process.myPid() shr 22) + 424
                        ) as Class<*>
                        val b: Byte = -1
                        val b1 = (b + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        buildKeyString(b.toShort(), b1.toInt(), b1.toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        MethodCache.map[437526885] = method
                    }
                    charValue = (method as Method).invoke(null, c.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps an exception thrown by the target in
                    // InvocationTargetException, and rethrowing its cause lets callers see the
                    // original exception.
                    throw e.cause ?: e
                }
                mapped[i] = charValue
            }
            table = mapped

            // The shift method is resolved and cached the same way, under -1505531103, and is
            // applied to shiftSeed once per call.
            val seed = shiftSeed
            val shift: Int
            try {
                var method = MethodCache.map[-1505531103]
                if (method == null) {
                    val owner = MethodCache.find(
                        42 - TextUtils.getOffsetAfter("", 0),
                        (ViewConfiguration.getTapTimeout() shr 16).toChar(),
                        1151 - TextUtils.lastIndexOf("", '0', 0, 0)
                    ) as Class<*>
                    val b: Byte = -1
                    val b1 = (b + 1).toByte()
                    val name = arrayOfNulls<Any>(1)
                    buildKeyString(b.toShort(), b1.toInt(), (b1 + 3).toByte().toInt(), name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    MethodCache.map[-1505531103] = method
                }
                shift = (method as Method).invoke(null, seed) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }

            // Output is written in reverse: position index takes input element length - 1 - index,
            // adds keyOffset to the byte, looks that up in the mapped table and subtracts shift;
            // the !! requires a non-null source while readBytes is set.
            if (readBytes) {
                val branchStep = cipherStateB + 123
                cipherStateA = branchStep % 128
                state.length = bytes!!.size
                val charArray = CharArray(state.length)
                state.index = 0
                while (true) {
                    val index = state.index
                    var last = state.length
                    if (index >= last) {
                        out[0] = String(charArray)
                        return
                    }
                    last--
                    charArray[index] = (table[bytes[last - index] + keyOffset].code - shift).toChar()
                    try {
                        var method = MethodCache.map[1644889849]
                        if (method == null) {
                            val owner = MethodCache.find(
                                TextUtils.lastIndexOf("", '0') + 34,
                                (View.MeasureSpec.getMode(0) + 60900).toChar(),
                                1228 - (ViewConfiguration.getLongPressTimeout() shr 16)
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(b.toShort(), b1.toInt(), (b1 + 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.map[1644889849] = method
                        }
                        // advances state.index
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Same reversed walk over the chars of destination, except that keyOffset is
            // subtracted from the char code.
            if (readChars) {
                state.length = sourceChars!!.size
                val charArray = CharArray(state.length)
                state.index = 0
                val branchStep = cipherStateA + 107
                cipherStateB = branchStep % 128
                while (true) {
                    val index = state.index
                    var last = state.length
                    if (index >= last) {
                        out[0] = String(charArray)
                        return
                    }
                    last--
                    charArray[index] = (table[sourceChars[last - index].code - keyOffset].code - shift).toChar()
                    try {
                        var method = MethodCache.map[1644889849]
                        if (method == null) {
                            val owner = MethodCache.find(
                                33 - (ViewConfiguration.getScrollBarSize() shr 8),
                                (TextUtils.getCapsMode("", 0, 0) + 60900).toChar(),
                                1228 - Color.blue(0)
                            ) as Class<*>
                            val b: Byte = -1
                            val b1 = (b + 1).toByte()
                            val name = arrayOfNulls<Any>(1)
                            buildKeyString(b.toShort(), b1.toInt(), (b1 + 1).toByte().toInt(), name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            MethodCache.map[1644889849] = method
                        }
                        // advances state.index
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            // Runs when both flags are false: reads offset in reverse with keyOffset subtracted
            // and steps index itself; offset must be non-null.
            var index = 0
            state.length = offset!!.size
            val targetChars = CharArray(state.length)
            while (true) {
                state.index = index
                index = state.index
                var last = state.length
                if (index >= last) {
                    break
                }
                last--
                targetChars[index] = (table[offset[last - index] - keyOffset].code - shift).toChar()
                index++
            }
            out[0] = String(targetChars)
        }

        // Builds a method name from the name table into out[0].
        private fun buildKeyString(offset: Short, keyOffset: Int, keyLength: Int, out: Array<Any?>) {
            // The output length is 1 - keyOffset * 2; callers pass keyOffset 0, giving size 1, so
            // the loop stores only k = keyLength + 103 (106 for keyLength 3) and returns before
            // reading the table. A longer output subtracts each following table entry from k,
            // starting at index offset + 5.
            var k = keyLength + 103
            val keyTable: ByteArray? = nameTable
            var tableIndex = offset + 4
            val size = 1 - keyOffset * 2
            val result = ByteArray(size)
            var idx = -1
            val last = size - 1
            // A null table turns k into last - k before the first byte is written.
            if (keyTable == null) {
                k = last + -k
            }
            while (true) {
                idx++
                result[idx] = k.toByte()
                tableIndex++
                if (idx == last) {
                    // one char per byte, high byte zero
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                k += -keyTable!![tableIndex]
            }
        }
    }
}
