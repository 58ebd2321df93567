/*
 * Builds a ScrollContainer each time the singleton is invoked. Three string fields come from
 * decryptString, and they are paired with a set from SetFactory, a COMMON TransactionFailed and
 * EntryCategory.PRIMARY. decryptString runs a 16-round cipher over two-char blocks. Its mixing and
 * block-advance steps are Method objects resolved once through ReflectionCache, stored in its
 * methodCache and reused after that. decodeName builds the name for the block-advance lookup from
 * keyBytes. The counters and key chars live on this object and are shared by every call, and
 * invoke returns only after a parity check on navIndex.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.math.sign

/**
 * Implementing a no-argument function type lets callers use the object as a factory and call it
 * like a function; each call builds a new container.
 */
internal object DecodedContainerA : (() -> ScrollContainer) {

    private var keyBytes: ByteArray?; private var keyIndex: Int
    private var counterA: Int; private var counterB: Int
    /**
     * In the round function, keyC2 and keyC3 are masked into the shifted term of the left and
     * right halves, while keyC1 and keyC4 are passed straight to the reflected step.
     */
    private var keyC1: Char; private var keyC2: Char; private var keyC3: Char; private var keyC4: Char
    private var navNext: Int; private var navIndex: Int

    init {
        keyBytes = byteArrayOf()
        keyIndex = 170
        counterA = 0; counterB = 1
        navIndex = 0; navNext = 1
        keyC1 = '\u91f8'; keyC2 = '\u27cb'; keyC3 = '\u8320'; keyC4 = '\u0656'
        // Because navNext is 1 here, navIndex starts at 102.
        navIndex = (navNext + 101) % 128
    }

    // Decrypts the input two chars at a time over 16 rounds; the round function and the
    // index advance are resolved reflectively and cached.
    private fun decryptString(encrypted: String, length: Int, output: Array<Any?>) {
        counterA = (counterB + 39) % 128
        val input = encrypted.toCharArray()
        val state = CipherState()
        val result = CharArray(input.size)
        state.index = 0
        val pair = CharArray(2)
        counterA = (counterB + 27) % 128
        // Each pass consumes two chars, so the input length must be even; with an odd length the
        // second fetch reads past the end.
        while (state.index < input.size) {
            var index = state.index
            pair[0] = input[index]
            index++
            pair[1] = input[index]
            // sum starts at 58224 and drops by 40503 after each round: 17721 in round 1, -22782 in
            // round 2, and -589824 after all 16.
            var sum = 58224
            for (round in 0 until 16) {
                counterA = (counterB + 69) % 128
                val right = pair[1]
                val left = pair[0]
                // The right half's new value depends on the left half through (left + sum) xor
                // ((left shl 4) + a keyC2-derived char) and through left ushr 5; the reflected
                // step combines these with the old right half and keyC1.
                val mixedLeft = (left.code + sum) xor
                    ((left.code shl 4) + (keyC2.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val newRight: Char
                try {
                    val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, keyC1.code)
                    // The method is taken from methodCache under 278554171, and the class is
                    // loaded only on the first miss.
                    var method = ReflectionCache.methodCache[278554171]
                    if (method == null) {
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val cls = ReflectionCache.loadClass(
                            44 - uptimeMillis.sign,
                            (52893 - Gravity.getAbsoluteGravity(0, 0)).toChar(),
                            339 - (Process.myPid() shr 22)
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        ReflectionCache.methodCache[278554171] = method
                    }
                    newRight = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps failures, so the cause is rethrown and callers see
                    // the step's own exception; a failure with no cause is rethrown as is.
                    throw e.cause ?: e
                }
                pair[1] = newRight
                val leftAgain = pair[0]
                val mixedRight = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (keyC3.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val newLeft: Char
                try {
                    val args = arrayOf<Any?>(leftAgain.code, mixedRight, shiftedRight, keyC4.code)
                    // Same cache key as the first half-round, so once that lookup has stored its
                    // method, this block is skipped and both halves call the same method.
                    var method = ReflectionCache.methodCache[278554171]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            AndroidCharacter.getMirror('0').code - 5,
                            (52893 - Color.alpha(0)).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        ReflectionCache.methodCache[278554171] = method
                    }
                    newLeft = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newLeft
                sum -= 40503
            }
            // The block is written back at the offset it was read from, so result keeps the
            // input's layout.
            val position = state.index
            result[position] = pair[0]
            result[position + 1] = pair[1]
            try {
                // The state is passed as both arguments. Nothing else in this loop changes
                // state.index, so the loop ends only if this call moves it forward.
                val args = arrayOf<Any?>(state, state)
                var method = ReflectionCache.methodCache[575768547]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        38 - MotionEvent.axisFromString(""),
                        (ViewConfiguration.getLongPressTimeout() shr 16).toChar(),
                        1739 - KeyEvent.getModifierMetaStateMask().toByte()
                    ) as Class<*>
                    val zero = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // All-zero seeds give decodeName a length of 1, so it returns a one-char name
                    // without reading keyBytes.
                    decodeName(zero.toInt(), zero, zero.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    ReflectionCache.methodCache[575768547] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length chars are kept, so length must not exceed the input size.
        output[0] = String(result, 0, length)
    }

    override fun invoke(): ScrollContainer {
        // From the initial navIndex of 102, navNext becomes 93, buildContainer sets navIndex to 8,
        // and step is 41. Because 41 is odd, the container is returned; an even step throws
        // NullPointerException instead.
        navNext = (navIndex + 119) % 128
        val container = buildContainer()
        val step = navIndex + 33
        navNext = step % 128
        if (step % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    fun buildContainer(): ScrollContainer {
        val firstLength = (ViewConfiguration.getJumpTapTimeout() shr 16) + 4
        val firstOut = arrayOfNulls<Any>(1)
        decryptString("", firstLength, firstOut)
        // Interning makes equal decrypted values share one instance across calls.
        val first = (firstOut[0] as String).intern()
        val secondLength = Color.green(0) + 26
        val secondOut = arrayOfNulls<Any>(1)
        decryptString("", secondLength, secondOut)
        val second = (secondOut[0] as String).intern()
        val item = SetFactory.createSet(arrayOfNulls<Any>(0), -462593472, 462593480, System.currentTimeMillis().toInt()) as Set<*>
        val failed = TransactionFailed(FailureReasons.COMMON, 1, 3)
        val category = EntryCategory.PRIMARY
        val thirdLength = 125 - View.getDefaultSize(0, 0)
        val thirdOut = arrayOfNulls<Any>(1)
        decryptString("", thirdLength, thirdOut)
        val third = (thirdOut[0] as String).intern()
        val container = ScrollContainer(first, second, item, failed, category, third)
        navIndex = (navNext + 43) % 128
        return container
    }

    // Builds a method name from the key bytes.
    private fun decodeName(base: Int, lengthSeed: Byte, offsetSeed: Short, output: Array<Any?>) {
        // value starts at base*4+110, and each later byte adds the next key byte, truncated to a
        // byte when stored. length is 1-lengthSeed*3, so a seed of 0 gives 1 and a seed of -1
        // gives 4.
        var value = base * 4 + 110
        val length = 1 - lengthSeed * 3
        // offset starts at 4-offsetSeed*3; the key byte there feeds the second output byte.
        var offset = 4 - offsetSeed * 3
        val source = keyBytes
        val bytes = ByteArray(length)
        var index: Int
        if (source == null) {
            offset++
            value += length
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            // A byte is stored before the length check, so at least one byte is always written;
            // with length 1 the method returns before source is dereferenced.
            if (next == length) {
                // Each byte becomes one char with a zero high byte.
                output[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xff).toChar() })
                return
            }
            val delta = source!![offset]
            offset++
            value += delta
            index = next
        }
    }
}
