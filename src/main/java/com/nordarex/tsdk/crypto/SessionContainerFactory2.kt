/*
 * Builds a ScrollContainer from three strings decoded at call time, a key set fetched through
 * ClassLookup, a Dependencies wrapping ScrollConfig.dragListener, and
 * ScrollDefaults.longClickListener. The companion's init fills the key material and counters
 * before INSTANCE exists, so decrypt has its keys by the time invoke runs. invoke delegates to
 * createContainer, which runs each string through decrypt: a 16-round loop over two-char blocks
 * that calls a reflectively loaded round function and a reflectively loaded step that advances a
 * shared CipherPosition. The counter pairs callTick/callStep and decodeTick/decodeStep are shared
 * mutable state, updated on every call, and their parity picks the return path.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Being both a Lambda of arity 0 and a () -> ScrollContainer, INSTANCE can be handed anywhere a
 * container provider is expected.
 */
internal class SessionContainerFactory2 internal constructor() : Lambda<ScrollContainer>(0), () -> ScrollContainer {

    override fun invoke(): ScrollContainer {
        // First call: callTick is 0, so callStep becomes 63 here, then createContainer overwrites
        // it with 107.
        val counter = callTick + 63
        callStep = counter % 128
        val container = createContainer()
        // With callStep 107 this is 220, which is even, so the container is returned and callTick
        // becomes 220 % 128 = 92.
        val next = callStep + 113
        callTick = next % 128
        if (next % 2 == 0) {
            return container
        }
        // Parity trap: never reached with the counters' start values
        val trap = 70 / 0
        return container
    }

    fun createContainer(): ScrollContainer {
        val threadTime = SystemClock.currentThreadTimeMillis()
        // A sign value plus 3, so any thread time of 0 or more gives a length of 4.
        val firstLength = (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 3
        val firstOut = arrayOfNulls<Any>(1)
        // The length argument sets how many decoded chars the result keeps.
        decrypt("", firstLength, firstOut)
        // intern returns the pooled instance, so equal strings from repeated calls share one
        // object.
        val first = (firstOut[0] as String).intern()
        // MeasureSpec.getMode(0) is 0 (UNSPECIFIED), so the length is 38.
        val secondLength = 38 - View.MeasureSpec.getMode(0)
        val secondOut = arrayOfNulls<Any>(1)
        decrypt("", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()
        // The result is cast unchecked to Set<String>; a non-Set result throws ClassCastException
        // here.
        val keys = ClassLookup.lookup(
            arrayOf<Any>(),
            1871544825,
            -1871544811,
            System.currentTimeMillis().toInt(),
        ) as Set<String>
        val dependencies = Dependencies(ScrollConfig.dragListener, 3)
        val longClickListener = ScrollDefaults.longClickListener
        // Shifting the tid right by 22 gives 0 for any tid below 4,194,304, so the length is then
        // 507.
        val thirdLength = (android.os.Process.myTid() shr 22) + 507
        val thirdOut = arrayOfNulls<Any>(1)
        decrypt("", thirdLength, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, keys, dependencies, longClickListener, third)
        val counter = callTick + 107
        callStep = counter % 128
        // First call: callTick 0 gives 107, which is odd, so the container is returned.
        if (counter % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    companion object {

        /**
         * Table of deltas that decodeName subtracts from its running value.
         */
        private var keyBytes: ByteArray? = null

        private var keyLength: Int = 0

        /**
         * charKeyA and charKeyD go to the round function as its last argument; charKeyB and
         * charKeyC are mixed with ROUND_KEY_MASK inside the rounds.
         */
        private var charKeyA: Char = '\u0000'

        private var charKeyB: Char = '\u0000'

        private var charKeyC: Char = '\u0000'

        private var charKeyD: Char = '\u0000'

        // Branch counters whose parity decides between the normal path and a trap
        private var decodeTick: Int = 0

        private var decodeStep: Int = 0

        private var callTick: Int = 0

        private var callStep: Int = 0

        private val ROUND_KEY_MASK: Long = 0x8c7f1b8cf2d29489uL.toLong()

        @JvmField
        val INSTANCE: SessionContainerFactory2

        /**
         * Keys and counters are set before INSTANCE is built, so no call can see them unset.
         */
        init {
            initKeys()
            decodeTick = 0
            decodeStep = 1
            callTick = 0
            callStep = 1
            initCharKeys()
            INSTANCE = SessionContainerFactory2()
            // callTick is 0 here, so callStep becomes 85 until the first invoke.
            val counter = callTick + 85
            callStep = counter % 128
        }

        private fun initKeys() {
            keyBytes = byteArrayOf()
            keyLength = 86
        }

        private fun initCharKeys() {
            charKeyA = '\u96a3'
            charKeyB = '\ub17e'
            charKeyC = '\u974f'
            charKeyD = '\u15de'
        }

        // Decodes the input two chars at a time over 16 rounds; the round function is loaded reflectively
        private fun decrypt(input: String, length: Int, out: Array<Any?>) {
            // First call: decodeStep is 1, so decodeTick becomes 76.
            val startCounter = decodeStep + 75
            decodeTick = startCounter % 128
            val chars = input.toCharArray()
            val position = CipherPosition()
            val decoded = CharArray(chars.size)
            position.index = 0
            val block = CharArray(2)
            // Each pass reads two chars, so the input must have an even length or chars[index]
            // throws ArrayIndexOutOfBoundsException.
            while (position.index < chars.size) {
                val blockCounter = decodeStep + 59
                decodeTick = blockCounter % 128
                var index = position.index
                block[0] = chars[index]
                index++
                block[1] = chars[index]
                // The sum drops by 40503 per round in Int arithmetic: 58224, then 17721, then
                // -22782, and so on through 16 rounds.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // The key char is XORed with the 64-bit mask and narrowed to its low 16 bits
                    // before being added to left shifted by 4.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (charKeyB.code.toLong() xor ROUND_KEY_MASK).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val roundKeyA = charKeyA
                    val cache = ReflectionCache.cache
                    val newRight: Char
                    try {
                        // The Method is cached under this key, so the class load and getMethod run
                        // once; both halves of the round use the same slot, so whichever runs
                        // first fills it.
                        var method = cache[278554171]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                43 - TextUtils.indexOf("", "", 0),
                                ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 52893).toChar(),
                                ImageFormat.getBitsPerPixel(0) + 340,
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache[278554171] = method
                        }
                        newRight = (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, roundKeyA.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps the callee's exception in InvocationTargetException;
                        // rethrowing its cause surfaces the original exception.
                        throw e.cause ?: e
                    }
                    // The new right half must be stored before the second half reads block[1],
                    // since that half mixes newRight.
                    block[1] = newRight
                    val currentLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (charKeyC.code.toLong() xor ROUND_KEY_MASK).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val roundKeyD = charKeyD
                    val newLeft: Char
                    try {
                        var method = cache[278554171]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                TextUtils.indexOf("", "", 0) + 43,
                                (52893 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                338 - TextUtils.lastIndexOf("", '0', 0),
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache[278554171] = method
                        }
                        newLeft = (method as Method).invoke(null, currentLeft.code, mixedRight, shiftedRight, roundKeyD.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                    round++
                }
                val blockIndex = position.index
                // The block is written back at its input offset, so decoded keeps the input's
                // layout.
                decoded[blockIndex] = block[0]
                decoded[blockIndex + 1] = block[1]
                // Advances the position to the next block
                try {
                    val cache = ReflectionCache.cache
                    var method = cache[575768547]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            39 - (ViewConfiguration.getMinimumFlingVelocity() shr 16),
                            (ViewConfiguration.getTouchSlop() shr 8).toChar(),
                            1740 - View.resolveSizeAndState(0, 0, 0),
                        ) as Class<*>
                        val zero: Byte = 0
                        val minusOne = (zero - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(zero.toShort(), minusOne, (minusOne + 1).toByte(), nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        cache[575768547] = method
                    }
                    (method as Method).invoke(null, position, position)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // length must not exceed decoded.size, or the String constructor throws
            // IndexOutOfBoundsException.
            val result = String(decoded, 0, length)
            val endCounter = decodeStep + 61
            decodeTick = endCounter % 128
            // First call: decodeStep 1 gives 62, which is even, so the result is stored and
            // returned.
            if (endCounter % 2 == 0) {
                out[0] = result
                return
            }
            // Parity trap: never reached with the counters' start values
            val trap = 57 / 0
            out[0] = result
        }

        /**
         * With the arguments decrypt passes (0, -1, 0), count is 1 and last is 0, so one byte is
         * written and the loop returns before table is read.
         */
        private fun decodeName(offset: Short, start: Byte, size: Byte, out: Array<Any?>) {
            val table = keyBytes
            var value = 110 - offset * 2
            val count = size * 2 + 1
            var cursor = start + 4
            val result = ByteArray(count)
            var written = -1
            val last = count - 1
            if (table == null) {
                // With no table, the start value is mirrored against last.
                value = -value + last
                written = -1
            }
            while (true) {
                written++
                result[written] = value.toByte()
                if (written == last) {
                    // Each byte becomes the char with the same low 8 bits
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                cursor++
                value = -table!![cursor] + value
            }
        }
    }
}
