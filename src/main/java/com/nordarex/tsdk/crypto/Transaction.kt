/*
 * Holds a decoder over a byte buffer whose Boolean queries and byte setters pass through shared
 * static helpers, plus the Transaction record that carries a processing result and four flags. The
 * companion's init decodes twelve name and signature pairs with decodeChars and decodeArray and
 * wraps each pair as a mutable property reference on TransactionFlags. Most queries hand a
 * CipherDelegate field, the instance and one of those references to
 * CipherDelegate.setOnFocusChangeListener and cast the reply to Boolean. Static counters are
 * shared by every instance, stepped modulo 128 on each call, and their parity chooses between
 * branches. decode runs the base decoding, then replaces the buffer with zeros when the validator
 * rejects it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.MutablePropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.math.sign
import kotlin.reflect.KProperty

/**
 * Decoder built from the decoder configuration of the current SdkEnvironment; the buffer,
 * setBuffer and decode members it uses come from BaseDecoder.
 */
class TransactionFlags : BaseDecoder(SdkEnvironment.current().decoderConfig()) {

    /**
     * Each delegate is built from a group number (0, 1 or 2) and a second value from 3 to 7. The
     * query methods pass one of them as the receiver of the shared dispatch call.
     */
    private val cipherSevenA = CipherDelegate(0, 7)
    private val cipherSixA = CipherDelegate(0, 6)
    private val cipherFiveA = CipherDelegate(0, 5)
    private val cipherSevenB = CipherDelegate(1, 7)
    private val cipherSixB = CipherDelegate(1, 6)
    private val cipherFiveB = CipherDelegate(1, 5)
    private val cipherFourB = CipherDelegate(1, 4)
    private val cipherThreeB = CipherDelegate(1, 3)
    private val cipherSevenC = CipherDelegate(2, 7)
    private val cipherSixC = CipherDelegate(2, 6)
    private val cipherFiveC = CipherDelegate(2, 5)
    private val cipherThreeC = CipherDelegate(2, 3)

    companion object {
        // decodeString adds bytes from this array, one per output byte after the first, starting
        // at an index derived from its offset seed. initKeys sets it.
        private var keyBytes: ByteArray? = null
        private var keyOffset = 0
        // Source characters for decodeArray, which maps them into a local copy and then slices
        // that copy. The field itself is never rewritten by decoding.
        private var sequenceChars: CharArray? = null
        // Four 16-bit round keys for decodeChars. B and C feed the mixing term of the left and
        // right halves, and A and D are passed to the reflected helper that produces the new half.
        private var charTableA = '\u0000'
        private var charTableB = '\u0000'
        private var charTableC = '\u0000'
        private var charTableD = '\u0000'
        // Step counters for the two string decoders. Each update adds a constant to one counter
        // and stores the result modulo 128 in the other, so both stay in 0..127.
        private var stateA = 0
        private var stateB = 0
        // Step counters for the instance methods and the static handlers, kept in 0..127 in the
        // same way. Their parity chooses buffer slots and property references, so call order
        // across all instances affects later results.
        private var counterA = 0
        private var counterB = 0
        // Holds the twelve property references built in init, at indexes 0 to 11. The query
        // methods pick one of them per call.
        private lateinit var setDividerPadding: Array<KProperty<*>?>

        @JvmStatic
        fun setCompoundDrawableTintBlendMode(
            args: Array<Any?>,
            opcode: Int,
            hash: Int,
            callerId: Int
        ): Any? {
            // The selector expression reduces to opcode + hash, with callerId cancelling out. For
            // example, setDividerPadding passes 660363382 and -660363381, which sum to 1, so the
            // byte handler runs. setAlwaysDrawnWithCacheEnabled passes values that sum to 0, so it
            // gets the Boolean handler. Int wrap-around does not change this identity.
            val notOpcode = opcode.inv()
            val notHash = hash.inv()
            val mixed = hash or notOpcode
            // The selector arithmetic picks which private handler runs
            return if (opcode * -751 + hash * -751 + ((notOpcode or notHash).inv() or (notOpcode or callerId).inv()) * 1504 +
                (callerId or mixed).inv() * -1504 + ((opcode or notHash).inv() or mixed.inv()) * 752 != 1
            ) {
                setOnFocusChangeListener(args)
            } else {
                setCompoundDrawableTintBlendMode(args)
            }
        }

        // Handles selector sums other than 1. args[0] must be a TransactionFlags instance. The
        // handler queries the shared dispatch with that instance's cipherFourB, the instance
        // itself and property reference 6.
        private fun setOnFocusChangeListener(args: Array<Any?>): Any? {
            val self = args[0] as TransactionFlags
            // counterB is overwritten from counterA before the call and again after it. The parity
            // of the second sum decides whether the Boolean is returned or an ArithmeticException
            // is thrown.
            val step = counterA + 87
            counterB = step % 128
            val delegate = self.cipherFourB
            val booleanValue = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, self, setDividerPadding[6]),
                141458836,
                -141458835,
                System.identityHashCode(delegate)
            ) as Boolean
            val next = counterA + 9
            counterB = next % 128
            if (next % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            return booleanValue
        }

        // Handles a selector sum of 1. args[0] is the instance and args[1] a Byte. An even
        // counterA + 15 writes the byte to buffer[1] and an odd one writes it to buffer[0]; for
        // example, counterA 0 gives 15, so buffer[0] is written.
        private fun setCompoundDrawableTintBlendMode(args: Array<Any?>): Any? {
            val focusable = args[0] as TransactionFlags
            val byteValue = args[1] as Byte
            val step = counterA + 15
            counterB = step % 128
            if (step % 2 == 0) {
                focusable.buffer[1] = byteValue
            } else {
                focusable.buffer[0] = byteValue
            }
            // The parity of counterA + 103 decides the exit: an odd sum returns null, and an even
            // sum throws NullPointerException.
            val next = counterA + 103
            counterB = next % 128
            if (next % 2 != 0) {
                return null
            }
            throw NullPointerException()
        }

        // Decodes encoded two chars at a time, running 16 rounds per pair, then stores the first
        // length chars of the output in args[0]. Because pairs are read, encoded needs an even
        // length, and length must not exceed it.
        private fun decodeChars(encoded: String, length: Int, args: Array<Any?>) {
            val step = stateB + 85
            stateA = step % 128
            val chars = encoded.toCharArray()
            // The cursor is advanced only through a reflected helper at the end of each pair, so
            // the loop depends on that helper to move it forward.
            val cursor = IndexHolder()
            val decoded = CharArray(chars.size)
            cursor.index = 0
            // Pair under work: block[0] is the left half and block[1] the right half. Both are
            // rewritten in place every round.
            val block = CharArray(2)
            while (true) {
                var position = cursor.index
                if (position >= chars.size) {
                    args[0] = String(decoded, 0, length)
                    return
                }
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                val round = stateA + 77
                stateB = round % 128
                // Each round uses sum before it is reduced: 58224 in the first round, 17721 in the
                // second, -22782 in the third. After 16 rounds it reaches 58224 - 16 * 40503 =
                // -589824.
                var sum = 58224
                var i = 0
                // 16 Feistel rounds; each half is mixed by a helper looked up through reflection
                while (i < 16) {
                    val right = block[1]
                    val left = block[0]
                    // The key term takes charTableB xor the 64-bit constant, cut to Int and then
                    // to Char, so it lies in 0..65535 before being added to the left half shifted
                    // by 4.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (charTableB.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                    // A char code is at most 65535, so this shift yields 0..2047.
                    val shiftedLeft = left.code ushr 5
                    val newRight: Char
                    try {
                        // The method is cached under key 278554171. This lookup and the one for
                        // the left half share that key, so whichever runs first resolves and
                        // stores the method and every later round reuses it.
                        val cache = setTextScaleX.setMaxEms
                        var method = cache.get(278554171)
                        if (method == null) {
                            val owner = setTextScaleX.setOnFocusChangeListener(
                                43 - View.MeasureSpec.getSize(0),
                                (52893 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                                338 - ExpandableListView.getPackedPositionChild(0L)
                            ) as Class<*>
                            method = owner.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(278554171, method)
                        }
                        // Static helper call taking the old right half, the mixed left half, the
                        // shifted left half and charTableA, and returning the new right half as a
                        // Char.
                        newRight = (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, charTableA.code) as Char
                    } catch (e: Throwable) {
                        // A reflected call wraps the helper's own exception, so its cause is
                        // rethrown. A reflection failure with no cause is rethrown as it is.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val leftAgain = block[0]
                    // Same mixing as for the left half, but applied to the new right half with
                    // charTableC as the key source.
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (charTableC.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft: Char
                    try {
                        val cache = setTextScaleX.setMaxEms
                        var method = cache.get(278554171)
                        if (method == null) {
                            val owner = setTextScaleX.setOnFocusChangeListener(
                                (android.os.Process.myPid() shr 22) + 43,
                                (KeyEvent.normalizeMetaState(0) + 52893).toChar(),
                                TextUtils.getOffsetBefore("", 0) + 339
                            ) as Class<*>
                            method = owner.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache.put(278554171, method)
                        }
                        // The new left half comes from the same helper, fed the old left half and
                        // charTableD.
                        newLeft = (method as Method).invoke(null, leftAgain.code, mixedRight, shiftedRight, charTableD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    i++
                }
                val index = cursor.index
                // The finished pair goes to the output at the cursor position before the cursor is
                // advanced.
                decoded[index] = block[0]
                decoded[index + 1] = block[1]
                try {
                    val cache = setTextScaleX.setMaxEms
                    var method = cache.get(575768547)
                    if (method == null) {
                        val owner = setTextScaleX.setOnFocusChangeListener(
                            (ViewConfiguration.getEdgeSlop() shr 16) + 39,
                            TextUtils.indexOf("", "", 0).toChar(),
                            TextUtils.lastIndexOf("", '0', 0) + 1741
                        ) as Class<*>
                        val b: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        // The name of the cursor-advancing helper is itself built by decodeString,
                        // using a value seed of 15.
                        decodeString(b.toShort(), b.toShort(), (b.toInt() or 0xf).toShort(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache.put(575768547, method)
                    }
                    // Advances the cursor to the next block
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Builds a string from sequenceChars in a fixed order: map each table char, copy length
        // chars from params[0], optionally chain each char with the previous output, rotate left
        // by params[3], optionally reverse, then subtract params[2] from every code. params must
        // hold at least four entries.
        private fun decodeArray(params: IntArray, mask: String?, reverse: Boolean, args: Array<Any?>) {
            // maskBytes stays null when mask is null, which skips the chaining stage entirely.
            var maskBytes: ByteArray? = null
            if (mask != null) {
                val step = stateB + 115
                stateA = step % 128
                if (step % 2 != 0) {
                    mask.toByteArray(charset(""))
                    throw NullPointerException()
                }
                maskBytes = mask.toByteArray(charset(""))
            }
            val cursor = IndexHolder()
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]
            // When sequenceChars is set, every char goes through a reflected one-argument helper
            // into a fresh array that replaces table only in this call.
            var table = sequenceChars
            if (table != null) {
                val base = stateB
                stateA = (base + 21) % 128
                val size = table.size
                val mapped = CharArray(size)
                stateA = (base + 83) % 128
                for (i in 0 until size) {
                    stateA = (stateB + 83) % 128
                    val c = table[i]
                    val charValue: Char
                    try {
                        val cache = setTextScaleX.setMaxEms
                        var method = cache.get(436394827)
                        if (method == null) {
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = setTextScaleX.setOnFocusChangeListener(
                                51 - Color.red(0),
                                (uptimeMillis.sign + 15253).toChar(),
                                (ViewConfiguration.getPressedStateDuration() shr 16) + 424
                            ) as Class<*>
                            val b: Byte = 0
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeString(b.toShort(), b.toShort(), b.toShort(), nameOut)
                            method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            cache.put(436394827, method)
                        }
                        charValue = (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mapped[i] = charValue
                }
                table = mapped
            }
            var chars = CharArray(length)
            // The slice from start for length chars must lie inside the table; otherwise
            // System.arraycopy throws IndexOutOfBoundsException.
            System.arraycopy(table, start, chars, 0, length)
            if (maskBytes != null) {
                stateB = (stateA + 43) % 128
                val mixed = CharArray(length)
                cursor.index = 0
                // previous starts at code 0, so the first char is combined with zero.
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= length) {
                        chars = mixed
                        break
                    }
                    val step = stateB + 81
                    stateA = step % 128
                    // The branch depends on the mask byte and on the parity of stateB + 81. On an
                    // odd sum a mask byte of 0 takes the first helper, and on an even sum a byte
                    // of 1 does. Every other case takes the second helper.
                    if (if (step % 2 != 0) maskBytes[index].toInt() == 0 else maskBytes[index].toInt() == 1) {
                        val current = chars[index]
                        val charValue: Char
                        try {
                            val cache = setTextScaleX.setMaxEms
                            var method = cache.get(927710185)
                            if (method == null) {
                                val owner = setTextScaleX.setOnFocusChangeListener(
                                    34 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    Gravity.getAbsoluteGravity(0, 0).toChar(),
                                    1194 - (KeyEvent.getMaxKeyCode() shr 16)
                                ) as Class<*>
                                val b: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(b.toShort(), b.toShort(), (b + 1).toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(927710185, method)
                            }
                            charValue = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = charValue
                    } else {
                        val current = chars[index]
                        val charValue: Char
                        try {
                            val cache = setTextScaleX.setMaxEms
                            var method = cache.get(2014389375)
                            if (method == null) {
                                val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                                val owner = setTextScaleX.setOnFocusChangeListener(
                                    android.os.Process.getGidForName("") + 70,
                                    (Color.rgb(0, 0, 0) + 16809442).toChar(),
                                    934 - packedPositionForGroup.sign
                                ) as Class<*>
                                val b: Byte = 0
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeString(b.toShort(), b.toShort(), (b.toInt() or 0x13).toShort(), nameOut)
                                method = owner.getMethod(
                                    nameOut[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(2014389375, method)
                            }
                            charValue = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        mixed[index] = charValue
                    }
                    // Each output char becomes the previous value for the next index, so every
                    // char is chained to the output just before it.
                    previous = mixed[cursor.index]
                    try {
                        val cache = setTextScaleX.setMaxEms
                        var method = cache.get(625315228)
                        if (method == null) {
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            method = (setTextScaleX.setOnFocusChangeListener(
                                elapsedRealtimeNanos.sign + 50,
                                KeyEvent.keyCodeFromString("").toChar(),
                                40 - TextUtils.lastIndexOf("", '0', 0, 0)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache.put(625315228, method)
                        }
                        // Advances the cursor to the next character
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            // Left rotation by rotation places. For example, length 5 with rotation 2 turns
            // "abcde" into "cdeab": copy indexes 0 and 1 go to the tail, and 2 to 4 move to the
            // front. rotation must not exceed length.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val tail = length - rotation
                System.arraycopy(copy, 0, chars, tail, rotation)
                System.arraycopy(copy, rotation, chars, 0, tail)
            }
            if (reverse) {
                val reversed = CharArray(length)
                var i = 0
                while (true) {
                    cursor.index = i
                    i = cursor.index
                    if (i >= length) {
                        break
                    }
                    val step = stateA + 123
                    stateB = step % 128
                    if (step % 2 == 0) {
                        reversed[i] = chars[(length shl i) % 0]
                        i = i shl 0
                        continue
                    }
                    // Mirror index: for length 4, output index 0 reads input 3 and output index 1
                    // reads input 2.
                    reversed[i] = chars[length - i - 1]
                    i++
                }
                chars = reversed
            }
            if (shift > 0) {
                stateB = (stateA + 51) % 128
                var i = 0
                while (true) {
                    cursor.index = i
                    i = cursor.index
                    if (i >= length) {
                        break
                    }
                    // The code is reduced by the shift value and converted back to Char modulo
                    // 65536, so a code below the shift wraps. For example, 65 minus 70 gives
                    // 65531.
                    chars[i] = (chars[i].code - params[2]).toChar()
                    i++
                }
            }
            // The single result goes in args[0], matching how callers read it out of a one-slot
            // array.
            args[0] = String(chars)
        }

        // Builds a byte string of lengthSeed * 3 + 1 bytes. The first byte is valueSeed * 3 + 65,
        // and each later byte adds keyBytes at a running index that starts at 4 - offsetSeed * 4.
        // For example, seeds 1, 0 and 2 give 4 bytes: 71, then plus keyBytes[4], keyBytes[5] and
        // keyBytes[6] in turn.
        private fun decodeString(lengthSeed: Short, offsetSeed: Short, valueSeed: Short, args: Array<Any?>) {
            val size = lengthSeed * 3 + 1
            val bytes = keyBytes
            var value = valueSeed * 3 + 65
            var index = 4 - offsetSeed * 4
            val result = ByteArray(size)
            var position = 0
            // When keyBytes is null, the start index is added to the first value and the index
            // moves past it.
            if (bytes == null) {
                value = index++ + value
            }
            while (true) {
                val next = position + 1
                // value accumulates as an Int, and toByte keeps only its low eight bits.
                result[position] = value.toByte()
                if (next == size) {
                    // High byte zero: every byte becomes the char with the same low eight bits
                    args[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val b = bytes!![index]
                index++
                value += b
                position = next
            }
        }

        // Sets the four round keys for decodeChars and the source table for decodeArray. init
        // calls it before the first decoding.
        fun setChildDivider() {
            charTableA = '\u9b60'
            charTableB = '\uc950'
            charTableC = '\u1600'
            charTableD = '\u74b5'
            sequenceChars = charArrayOf()
        }

        // Sets the byte source read by decodeString and sets keyOffset.
        fun initKeys() {
            keyBytes = byteArrayOf()
            keyOffset = 36
        }

        // The keys, counters and tables are set before the first decodeChars or decodeArray call,
        // because both decoders read them.
        init {
            initKeys()
            stateA = 0
            stateB = 1
            counterA = 0
            counterB = 1
            setChildDivider()
            // Each slot receives a MutablePropertyReference1Impl on TransactionFlags with a
            // decoded name, a decoded signature and flag 0, registered through
            // Reflection.mutableProperty1.
            val properties = arrayOfNulls<KProperty<*>>(12)

            val out0 = arrayOfNulls<Any>(1)
            decodeChars("", 26 - (ViewConfiguration.getLongPressTimeout() shr 16), out0)
            // Names and signatures are interned so that equal decoded strings share one instance.
            val name0 = (out0[0] as String).intern()
            val out1 = arrayOfNulls<Any>(1)
            decodeChars("", 32 - (ViewConfiguration.getScrollDefaultDelay() shr 16), out1)
            val signature0 = (out1[0] as String).intern()
            properties[0] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name0, signature0, 0))

            val out2 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", true, out2)
            val name1 = (out2[0] as String).intern()
            val out3 = arrayOfNulls<Any>(1)
            decodeChars("", ImageFormat.getBitsPerPixel(0) + 33, out3)
            val signature1 = (out3[0] as String).intern()
            properties[1] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name1, signature1, 0))

            val out4 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", false, out4)
            val name2 = (out4[0] as String).intern()
            val out5 = arrayOfNulls<Any>(1)
            decodeChars("", 32 - (ViewConfiguration.getKeyRepeatDelay() shr 16), out5)
            val signature2 = (out5[0] as String).intern()
            properties[2] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name2, signature2, 0))

            val out6 = arrayOfNulls<Any>(1)
            decodeChars("", Color.green(0) + 42, out6)
            val name3 = (out6[0] as String).intern()
            val out7 = arrayOfNulls<Any>(1)
            decodeChars("", Drawable.resolveOpacity(0, 0) + 48, out7)
            val signature3 = (out7[0] as String).intern()
            properties[3] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name3, signature3, 0))

            val out8 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", true, out8)
            val name4 = (out8[0] as String).intern()
            val out9 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", false, out9)
            val signature4 = (out9[0] as String).intern()
            properties[4] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name4, signature4, 0))

            val out10 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", false, out10)
            val name5 = (out10[0] as String).intern()
            val out11 = arrayOfNulls<Any>(1)
            decodeChars("", 31 - TextUtils.indexOf("", '0', 0), out11)
            val signature5 = (out11[0] as String).intern()
            properties[5] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name5, signature5, 0))

            val out12 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", true, out12)
            val name6 = (out12[0] as String).intern()
            val out13 = arrayOfNulls<Any>(1)
            decodeChars("", 53 - (ViewConfiguration.getTouchSlop() shr 8), out13)
            val signature6 = (out13[0] as String).intern()
            properties[6] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name6, signature6, 0))

            val out14 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", true, out14)
            val name7 = (out14[0] as String).intern()
            val out15 = arrayOfNulls<Any>(1)
            decodeChars("", KeyEvent.normalizeMetaState(0) + 31, out15)
            val signature7 = (out15[0] as String).intern()
            properties[7] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name7, signature7, 0))

            val out16 = arrayOfNulls<Any>(1)
            decodeChars("", 15 - View.MeasureSpec.getSize(0), out16)
            val name8 = (out16[0] as String).intern()
            val out17 = arrayOfNulls<Any>(1)
            decodeChars("", TextUtils.getTrimmedLength("") + 21, out17)
            val signature8 = (out17[0] as String).intern()
            properties[8] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name8, signature8, 0))

            val uptimeMillis = SystemClock.uptimeMillis()
            val out18 = arrayOfNulls<Any>(1)
            decodeChars("", uptimeMillis.sign + 14, out18)
            val name9 = (out18[0] as String).intern()
            val out19 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", false, out19)
            val signature9 = (out19[0] as String).intern()
            properties[9] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name9, signature9, 0))

            val out20 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", true, out20)
            val name10 = (out20[0] as String).intern()
            val out21 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", true, out21)
            val signature10 = (out21[0] as String).intern()
            properties[10] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name10, signature10, 0))

            val out22 = arrayOfNulls<Any>(1)
            decodeArray(intArrayOf(), "", false, out22)
            val name11 = (out22[0] as String).intern()
            val out23 = arrayOfNulls<Any>(1)
            decodeChars("", Drawable.resolveOpacity(0, 0) + 21, out23)
            val signature11 = (out23[0] as String).intern()
            properties[11] = Reflection.mutableProperty1(MutablePropertyReference1Impl(TransactionFlags::class.java, name11, signature11, 0))

            // The field is assigned only after all twelve entries are built, so readers of
            // setDividerPadding never see a partly filled array.
            setDividerPadding = properties
            val step = counterB + 53
            counterA = step % 128
        }
    }

    /**
     * Stores b through the static dispatcher. Because opcode plus hash is 1 here, the byte handler
     * writes b into buffer[0] or buffer[1], depending on counter parity.
     */
    fun setDividerPadding(b: Byte) {
        TransactionFlags.setCompoundDrawableTintBlendMode(arrayOf<Any?>(this, b), 660363382, -660363381, System.identityHashCode(this))
    }

    /**
     * Runs the base decode first and returns its result unchanged, even when the validity check
     * afterwards swaps out the buffer.
     */
    override fun decode(p0: ByteArray?, p1: Int): Int {
        val result = super.decode(p0, p1)
        if (!setCompoundDrawablePadding()) {
            // The container and its validator are fetched fresh on every rejection, not cached.
            val container = SdkEnvironment.keyContainer(
                arrayOf<Any?>(), -1992582791, 1992582883, System.currentTimeMillis().toInt()
            ) as ScrollContainer
            val setY = (ScrollContainer.dispatch(
                arrayOf<Any?>(container), 1802023159, -1802023155, System.identityHashCode(container)
            ) as BaseValidator).maximumLength()
            // The new buffer has the validator's maximumLength. A new ByteArray is already zero,
            // and the loop writes zeros again.
            val javaBytes = ByteArray(setY)
            val start = counterB + 53
            counterA = start % 128
            var i = 0
            while (i < setY) {
                val step = counterA + 105
                counterB = step % 128
                if (step % 2 == 0) {
                    javaBytes[i] = 0
                    i *= 0
                    continue
                }
                javaBytes[i] = 0
                i++
            }
            // Replaces the rejected buffer, so later reads see only zeros.
            setBuffer(javaBytes)
        }
        val end = counterA + 123
        counterB = end % 128
        return result
    }

    /**
     * Reports whether the validator accepts the current buffer. The counter parity decides whether
     * that answer is returned or a NullPointerException is thrown.
     */
    private fun setCompoundDrawablePadding(): Boolean {
        val step = counterA + 85
        counterB = step % 128
        val container = SdkEnvironment.keyContainer(
            arrayOf<Any?>(), -1992582791, 1992582883, System.currentTimeMillis().toInt()
        ) as ScrollContainer
        val status = (ScrollContainer.dispatch(
            arrayOf<Any?>(container), 1802023159, -1802023155, System.identityHashCode(container)
        ) as BaseValidator).isValid(buffer)
        if (step % 2 != 0) {
            return status
        }
        throw NullPointerException()
    }

    /**
     * Queries the dispatch with cipherFiveA. An even counter sum passes property reference 4 and
     * an odd one passes reference 2.
     */
    fun getNavBarTitleString(): Boolean {
        val step = counterA + 73
        counterB = step % 128
        val result: Any?
        if (step % 2 == 0) {
            val delegate = cipherFiveA
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[4]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        } else {
            val delegate = cipherFiveA
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[2]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        }
        val booleanValue = result as Boolean
        val next = counterB + 37
        counterA = next % 128
        if (next % 2 == 0) {
            return booleanValue
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Queries the dispatch with cipherSevenB and property reference 3, then returns the Boolean
     * when counterA + 119 is odd.
     */
    fun setOnDragListener(): Boolean {
        val step = counterA + 17
        counterB = step % 128
        val delegate = cipherSevenB
        val booleanValue = CipherDelegate.setOnFocusChangeListener(
            arrayOf<Any?>(delegate, this, setDividerPadding[3]), 141458836, -141458835, System.identityHashCode(delegate)
        ) as Boolean
        val next = counterA + 119
        counterB = next % 128
        if (next % 2 != 0) {
            return booleanValue
        }
        throw NullPointerException()
    }

    /**
     * Queries the dispatch with cipherSixB. An odd counter sum passes property reference 3 and an
     * even one passes reference 4; the Boolean is returned in both cases.
     */
    fun setLayoutAnimation(): Boolean {
        val step = counterB + 81
        counterA = step % 128
        val result: Any?
        if (step % 2 != 0) {
            val delegate = cipherSixB
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[3]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        } else {
            val delegate = cipherSixB
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[4]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        }
        val booleanValue = result as Boolean
        val next = counterA + 57
        counterB = next % 128
        return booleanValue
    }

    /**
     * Queries the dispatch with cipherFiveB and property reference 5, and always returns the
     * Boolean reply.
     */
    fun UiMessageCallbackKtWhenMappings(): Boolean {
        val step = counterA + 29
        counterB = step % 128
        val delegate = cipherFiveB
        val booleanValue = CipherDelegate.setOnFocusChangeListener(
            arrayOf<Any?>(delegate, this, setDividerPadding[5]), 141458836, -141458835, System.identityHashCode(delegate)
        ) as Boolean
        val next = counterB + 111
        counterA = next % 128
        return booleanValue
    }

    /**
     * Queries the dispatch with cipherThreeB. An even counter sum passes property reference 7.
     */
    fun setIncludeFontPadding(): Boolean {
        val step = counterB + 39
        counterA = step % 128
        val result: Any?
        if (step % 2 != 0) {
            val delegate = cipherThreeB
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[100]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        } else {
            val delegate = cipherThreeB
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[7]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        }
        val booleanValue = result as Boolean
        val next = counterA + 71
        counterB = next % 128
        return booleanValue
    }

    /**
     * Queries the dispatch with cipherSevenC. An even counter sum passes property reference 8.
     */
    fun setTextAlignment(): Boolean {
        val step = counterB + 63
        counterA = step % 128
        val result: Any?
        if (step % 2 != 0) {
            val delegate = cipherSevenC
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[104]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        } else {
            val delegate = cipherSevenC
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[8]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        }
        return result as Boolean
    }

    /**
     * Queries the dispatch with cipherSixC. An odd counter sum passes property reference 9.
     */
    fun setZ(): Boolean {
        val step = counterA + 61
        counterB = step % 128
        val result: Any?
        if (step % 2 != 0) {
            val delegate = cipherSixC
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[9]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        } else {
            val delegate = cipherSixC
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[45]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        }
        return result as Boolean
    }

    /**
     * Queries the dispatch with cipherThreeC. An even counter sum passes property reference 11,
     * and the Boolean is returned only when counterB + 27 is even.
     */
    fun getAmountFieldTextColor(): Boolean {
        val step = counterB + 103
        counterA = step % 128
        val result: Any?
        if (step % 2 != 0) {
            val delegate = cipherThreeC
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[58]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        } else {
            val delegate = cipherThreeC
            result = CipherDelegate.setOnFocusChangeListener(
                arrayOf<Any?>(delegate, this, setDividerPadding[11]), 141458836, -141458835, System.identityHashCode(delegate)
            )
        }
        val booleanValue = result as Boolean
        val next = counterB + 27
        counterA = next % 128
        if (next % 2 == 0) {
            return booleanValue
        }
        throw NullPointerException()
    }

    /**
     * Writes b directly into the buffer: buffer[2] on an even counter sum, buffer[4] on an odd
     * one.
     */
    fun setOnFocusChangeListener(b: Byte) {
        val step = counterB + 63
        counterA = step % 128
        if (step % 2 == 0) {
            buffer[2] = b
        } else {
            buffer[4] = b
        }
        val next = counterA + 71
        counterB = next % 128
        if (next % 2 != 0) {
            return
        }
        throw ArithmeticException("/ by zero")
    }

    /**
     * Goes through the static dispatcher with an opcode and hash that sum to 0, so the Boolean
     * handler answers using cipherFourB and property reference 6.
     */
    fun setAlwaysDrawnWithCacheEnabled(): Boolean {
        return TransactionFlags.setCompoundDrawableTintBlendMode(
            arrayOf<Any?>(this), -716289569, 716289569, System.identityHashCode(this)
        ) as Boolean
    }
}

/**
 * Outcome record of kind TRANSACTION that carries a processing result and four read-only flags.
 * Only test can change after construction, and only from inside the class.
 */
class Transaction(
    val result : TransactionProcessingResult,
    val flagD : Boolean,
    val flagA : Boolean,
    val flagX : Boolean,
    val flagY : Boolean,
    test : Boolean) : OutcomeRecord() {

    var test : Boolean = test
        private set

    override val kind : OutcomeKind = OutcomeKind.TRANSACTION

    /**
     * A result of NONE counts as no result. Every other value counts as having one.
     */
    override fun hasResult() : Boolean = result != TransactionProcessingResult.NONE

    companion object {
        /** Hands back the processing result of the transaction in args[0]. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any = (args[0] as Transaction).result
    }
}
