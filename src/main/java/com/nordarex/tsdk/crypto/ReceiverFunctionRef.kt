/*
 * Exposes a zero-argument Kotlin function reference whose call forwards to
 * TransactionController.handleCallback on the bound receiver. The reference's name and signature
 * are produced during construction by decryptString, which rebuilds each character through four
 * helper methods found by reflection and cached in ReflectionCache.methodCache, with decodeName
 * supplying the helpers' names. Counters in the companion are rolled modulo 128 on every call and
 * tested for parity; they are process-wide and updated without synchronization.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 0 and flags 0 go to FunctionReferenceImpl; referenceName and referenceSignature run while
 * the superclass arguments are evaluated, so any failure while decoding surfaces from this
 * constructor.
 */
internal class ReceiverFunctionRef(receiver: Any?) : FunctionReferenceImpl(
    0, receiver, TransactionController::class.java, referenceName(), referenceSignature(), 0
), Function0<Unit> {

    /**
     * Calls made in sequence keep tintIndex odd: invoke adds 107 and callHandler adds 83, a net
     * step of 62 modulo 128 that preserves parity, so state3 stays even and the throw is not
     * reached; from the start values tintIndex goes 1, then 63, then 125.
     */
    override fun invoke() {
        val state = tintIndex + 107
        tintBase = state % 128
        val state2 = state % 2
        callHandler()
        val state3 = tintIndex + 1
        tintBase = state3 % 128
        if (state3 % 2 != 0) {
            throw NullPointerException()
        }
    }

    fun callHandler() {
        val state = tintBase + 83
        tintIndex = state % 128
        val state2 = state % 2
        // The cast requires the receiver passed to the constructor to be a TransactionController;
        // any other receiver, or null, makes this call fail with an exception.
        TransactionController.handleCallback(receiver as TransactionController)
        val state3 = tintIndex + 63
        tintBase = state3 % 128
        val state4 = state3 % 2
    }

    companion object {
        private var encodedBytes: ByteArray? = byteArrayOf()
        private var encodedOffset = 22
        private var stateBase = 0
        private var stateIndex = 1
        private var tintBase = 0
        private var tintIndex = 1

        // Keys mixed into every decoded character.
        private var keyChar = '\u2a95'
        private var keyLong = -7857406271031558402L
        private var keyInt = 2000469758

        // Equals 0x92f4e2a0773cbefe as a signed long.
        private const val KEY_MASK = -0x6d0b1d5f88c34102L

        /**
         * Shift and seed are taken from platform queries at call time, and the result is interned
         * so equal decoded names share one String instance.
         */
        private fun referenceName(): String {
            val shift = ViewConfiguration.getEdgeSlop() shr 16
            val seed = (TextUtils.indexOf("", '0', 0, 0) + 45580).toChar()
            return decryptString(shift, "", "\u0000\u0000\u0000\u0000", "", seed).intern()
        }

        private fun referenceSignature(): String {
            val shift = -1513682878 - MotionEvent.axisFromString("")
            val seed = (717 - (Process.myTid() shr 22)).toChar()
            return decryptString(shift, "", "\u0000\u0000\u0000\u0000", "", seed).intern()
        }

        // Decodes a string; the per-character state is advanced by reflectively loaded helpers.
        private fun decryptString(
            shift: Int,
            keyData: String,
            stateData: String,
            inputData: String,
            seed: Char
        ): String {
            // stateBase is never written in this class, so check is 41, which is odd, and the
            // throwing branch is skipped.
            val check = stateBase + 41
            stateIndex = check % 128
            if (check % 2 == 0) {
                inputData.toCharArray()
                throw NullPointerException()
            }
            val input = inputData.toCharArray()
            val stateChars = stateData.toCharArray()
            val check2 = stateBase + 19
            stateIndex = check2 % 128
            val check3 = check2 % 2
            val keyChars = keyData.toCharArray()

            // Key and state are copied so per-character updates never touch the caller's strings;
            // keyCopy needs at least four chars because it is read at state.y % 4, and stateCopy
            // at least three for the write at index 2.
            val state = DecryptState()
            val keyCopy = CharArray(keyChars.size)
            val stateCopy = CharArray(stateChars.size)
            System.arraycopy(keyChars, 0, keyCopy, 0, keyChars.size)
            System.arraycopy(stateChars, 0, stateCopy, 0, stateChars.size)
            keyCopy[0] = (keyCopy[0].code xor seed.code).toChar()
            stateCopy[2] = (stateCopy[2].code + shift.toChar().code).toChar()

            val result = CharArray(input.size)
            state.y = 0
            // state.y serves as the output position, starting at 0 and advanced by one at the end
            // of each pass.
            while (state.y < input.size) {
                val cache = ReflectionCache.methodCache
                val index: Int
                val nextIndex: Int
                try {
                    // Each helper Method is looked up once, stored under a fixed int key in
                    // ReflectionCache.methodCache and reused; the first two take the state object
                    // and return the two indices used for this character.
                    var first = cache.get(353130590)
                    if (first == null) {
                        val owner = ReflectionCache.loadClass(
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 53,
                            TextUtils.getOffsetBefore("", 0).toChar(),
                            MotionEvent.axisFromString("") + 1054
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0.toShort(), 0.toByte(), 0, name)
                        first = owner.getMethod(name[0] as String, Any::class.java)
                        cache.put(353130590, first)
                    }
                    index = (first as Method).invoke(null, state) as Int
                    var second = cache.get(-691465544)
                    if (second == null) {
                        val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                        val owner = ReflectionCache.loadClass(
                            View.resolveSize(0, 0) + 52,
                            (View.getDefaultSize(0, 0) + 31654).toChar(),
                            packedPosition.compareTo(0L) + 2114
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(1.toShort(), 0.toByte(), 0, name)
                        second = owner.getMethod(name[0] as String, Any::class.java)
                        cache.put(-691465544, second)
                    }
                    nextIndex = (second as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps whatever the helper throws in InvocationTargetException,
                    // so the cause is rethrown to surface the helper's own error; with no cause
                    // the caught throwable itself is rethrown.
                    throw e.cause ?: e
                }
                val keyMix = keyCopy[state.y % 4].code * 32718
                val stateChar = stateCopy[index]
                try {
                    // The third helper updates the state object in place from the key char scaled
                    // by 32718 and the state char at index; its return value is ignored.
                    var update = cache.get(-661413683)
                    if (update == null) {
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            threadTime.compareTo(-1L) + 39,
                            (46272 - View.resolveSizeAndState(0, 0, 0)).toChar(),
                            1700 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(53.toShort(), 0.toByte(), 0, name)
                        update = owner.getMethod(
                            name[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(-661413683, update)
                    }
                    (update as Method).invoke(null, state, keyMix, stateChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The fourth helper combines the key char at nextIndex, scaled by 32718, with a
                // state char into the value written back at nextIndex.
                val nextMix = keyCopy[nextIndex].code * 32718
                val nextStateChar = stateCopy[index]
                val mixedChar: Char
                try {
                    var mix = cache.get(902311227)
                    if (mix == null) {
                        val owner = ReflectionCache.loadClass(
                            49 - TextUtils.getOffsetBefore("", 0),
                            View.combineMeasuredStates(0, 0).toChar(),
                            (ViewConfiguration.getJumpTapTimeout() shr 16) + 2982
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(52.toShort(), 0.toByte(), 0, name)
                        mix = owner.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache.put(902311227, mix)
                    }
                    mixedChar = (mix as Method).invoke(null, nextMix, nextStateChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing both stateCopy and keyCopy at nextIndex feeds this character's results
                // into later passes, so each output char depends on all earlier ones.
                stateCopy[nextIndex] = mixedChar
                val current = state.x
                keyCopy[nextIndex] = current
                val position = state.y
                // Each key is XORed with KEY_MASK, the int and char results are cut to their own
                // width before widening again, and after the final toInt().toChar() only the low
                // 16 bits of the combined value reach the output.
                val mixed = (current.code xor input[position].code).toLong() xor
                        (keyLong xor KEY_MASK) xor
                        (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                        (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()
                result[position] = mixed.toInt().toChar()
                state.y = position + 1
            }

            return String(result)
        }

        // Builds a method name from the encoded byte table.
        private fun decodeName(seed: Short, start: Byte, lengthKey: Int, result: Array<Any?>) {
            // lengthKey 0 gives a length of 1; any positive lengthKey makes the length negative
            // and the ByteArray allocation throws NegativeArraySizeException.
            val length = 1 - lengthKey * 2
            var index = start * 4 + 4
            val table = encodedBytes
            var value = 119 - seed
            val bytes = ByteArray(length)
            val lastIndex = length - 1
            var pos: Int
            if (table == null) {
                value = index + -lastIndex
                index++
                pos = 0
            } else {
                pos = 0
            }
            // The first byte comes from seed alone; each later byte is the previous value minus
            // the next table entry, and the loop returns once the last slot is filled, so a
            // one-byte name never reads the table.
            while (true) {
                bytes[pos] = value.toByte()
                val next = pos + 1
                if (pos == lastIndex) {
                    // ISO_8859_1 maps every byte to the char with the same unsigned value, so the
                    // name has exactly length chars.
                    result[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                value += -table!![index]
                index++
                pos = next
            }
        }
    }
}
