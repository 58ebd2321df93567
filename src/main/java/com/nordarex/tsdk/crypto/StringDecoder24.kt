/*
 * Answers flag checks through CipherDelegate.dispatch, passing one of four property references
 * that the companion builds when the class loads. The name and signature of each reference come
 * from decryptString3. That function runs a 16-round two-half pass over char pairs, using keys
 * from setKeys and round methods found by reflection and cached in ClassResolver.methodCache.
 * initEncodedBytes and setKeys must run before the first decryptString3 call, because the pass
 * reads keyA to keyD and decodeBytes reads encodedBytes. All counters are companion fields shared
 * across instances.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class StringDecoder24 : PinPadBase() {

    private val cipher1 = CipherDelegate(1, 5)
    private val cipher2 = CipherDelegate(1, 4)
    private val cipher3 = CipherDelegate(1, 3)
    private val cipher4 = CipherDelegate(1, 2)

    fun isSecondFlagSet(): Boolean {
        // stateTwo is written only in the companion init, where it becomes 1, so here step is 2
        // and stateOne becomes 2; the returned flag does not depend on these counters.
        val step = stateTwo + 1
        stateOne = step % 128
        val delegate = cipher2
        // The delegate, this instance and properties[1] are packed as arguments, with the
        // delegate's identity hash as the seed; the result is cast to Boolean.
        val result = CipherDelegate.dispatch(
            arrayOf<Any?>(delegate, this, properties[1]),
            141458836,
            -141458835,
            System.identityHashCode(delegate)
        ) as Boolean
        val next = stateTwo + 45
        stateOne = next % 128
        return result
    }

    fun isThirdFlagSet(): Boolean {
        val step = stateTwo + 35
        stateOne = step % 128
        // With stateTwo at 1, step is 36, which is even, so the else branch runs and passes
        // properties[2].
        val result = if (step % 2 != 0) {
            val delegate = cipher3
            CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[5]),
                141458836,
                -141458835,
                System.identityHashCode(delegate)
            )
        } else {
            val delegate = cipher3
            CipherDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[2]),
                141458836,
                -141458835,
                System.identityHashCode(delegate)
            )
        }
        return result as Boolean
    }

    companion object {

        // 0x8c7f1b8cf2d29489 as a signed long
        private const val KEY_MASK = -0x7380e4730d2d6b77L

        /**
         * Read by decodeBytes as the table of byte differences.
         */
        private var encodedBytes: ByteArray? = null

        private var seed3 = 0

        /**
         * keyA and keyD go to the reflected round method unchanged as its fourth argument; keyB
         * and keyC are first mixed with KEY_MASK.
         */
        private var keyA: Char = '\u0000'
        private var keyB: Char = '\u0000'
        private var keyC: Char = '\u0000'
        private var keyD: Char = '\u0000'

        /**
         * stateIndex and stateCounter are stepped by decryptString3; stateOne and stateTwo are
         * used by the flag checks and by init.
         */
        private var stateIndex: Int = 0
        private var stateCounter: Int = 0
        private var stateOne: Int = 0
        private var stateTwo: Int = 0

        /**
         * Filled once at the end of init; the flag checks index into it by position.
         */
        private lateinit var properties: Array<KProperty<*>?>

        /**
         * The order matters: encodedBytes and the keys must be in place before the four
         * decryptString3 calls below.
         */
        init {
            initEncodedBytes()
            stateIndex = 0
            stateCounter = 1
            stateOne = 0
            stateTwo = 1
            setKeys()
            val references = arrayOfNulls<KProperty<*>>(4)

            // Each length is the number of chars decryptString3 keeps from its decoded buffer,
            // taken here from a platform value plus a constant.
            val firstNameLength = (ViewConfiguration.getEdgeSlop() shr 16) + 28
            val firstNameOut = arrayOfNulls<Any>(1)
            decryptString3("", firstNameLength, firstNameOut)
            val firstName = (firstNameOut[0] as String).intern()
            val firstSignatureLength = TextUtils.indexOf("", '0', 0) + 35
            val firstSignatureOut = arrayOfNulls<Any>(1)
            decryptString3("", firstSignatureLength, firstSignatureOut)
            val firstSignature = (firstSignatureOut[0] as String).intern()
            // The reference is tied to this class with the decoded name and signature, and
            // Reflection.property1 turns it into a KProperty.
            references[0] = Reflection.property1(
                PropertyReference1Impl(StringDecoder24::class.java, firstName, firstSignature, 0)
            )

            val secondNameLength = 25 - (ViewConfiguration.getLongPressTimeout() shr 16)
            val secondNameOut = arrayOfNulls<Any>(1)
            decryptString3("", secondNameLength, secondNameOut)
            val secondName = (secondNameOut[0] as String).intern()
            val secondSignatureLength = 30 - KeyEvent.getModifierMetaStateMask().toByte()
            val secondSignatureOut = arrayOfNulls<Any>(1)
            decryptString3("", secondSignatureLength, secondSignatureOut)
            val secondSignature = (secondSignatureOut[0] as String).intern()
            references[1] = Reflection.property1(
                PropertyReference1Impl(StringDecoder24::class.java, secondName, secondSignature, 0)
            )

            val thirdNameLength = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 29
            val thirdNameOut = arrayOfNulls<Any>(1)
            decryptString3("", thirdNameLength, thirdNameOut)
            val thirdName = (thirdNameOut[0] as String).intern()
            val thirdSignatureLength = 34 - KeyEvent.getModifierMetaStateMask().toByte()
            val thirdSignatureOut = arrayOfNulls<Any>(1)
            decryptString3("", thirdSignatureLength, thirdSignatureOut)
            val thirdSignature = (thirdSignatureOut[0] as String).intern()
            references[2] = Reflection.property1(
                PropertyReference1Impl(StringDecoder24::class.java, thirdName, thirdSignature, 0)
            )

            val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
            // The sign of the elapsed CPU time, as -1, 0 or 1, is subtracted from 38.
            val fourthNameLength =
                38 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
            val fourthNameOut = arrayOfNulls<Any>(1)
            decryptString3("", fourthNameLength, fourthNameOut)
            val fourthName = (fourthNameOut[0] as String).intern()
            val complexToFloat = TypedValue.complexToFloat(0)
            val fourthSignatureLength =
                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 43
            val fourthSignatureOut = arrayOfNulls<Any>(1)
            decryptString3("", fourthSignatureLength, fourthSignatureOut)
            val fourthSignature = (fourthSignatureOut[0] as String).intern()
            references[3] = Reflection.property1(
                PropertyReference1Impl(StringDecoder24::class.java, fourthName, fourthSignature, 0)
            )

            properties = references
            // With stateTwo at 1, step is 88, which is even, so init finishes normally.
            val step = stateTwo + 87
            stateOne = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
        }

        internal fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            seed3 = 69
        }

        internal fun setKeys() {
            keyA = '\u14c7'
            keyB = '\u029e'
            keyC = '\u1fb7'
            keyD = '\u94b4'
        }

        // Decodes two chars per block in 16 rounds; the round function is looked up reflectively
        private fun decryptString3(encoded: String?, length: Int, out: Array<Any?>) {
            // encoded must be non-null; a null source fails at source!! when the output buffer is
            // sized.
            val source: CharArray? = if (encoded != null) {
                val step = stateCounter + 69
                stateIndex = step % 128
                if (step % 2 != 0) {
                    encoded.toCharArray()
                    throw NullPointerException()
                }
                encoded.toCharArray()
            } else {
                null
            }
            val cursor = CipherCursor()
            // The output has the same length as the input, because each block of two chars is
            // written back in place.
            val decoded = CharArray(source!!.size)
            cursor.pos = 0
            val block = CharArray(2)
            val step = stateCounter + 53
            stateIndex = step % 128
            while (true) {
                val index = cursor.pos
                if (index >= source.size) {
                    break
                }
                // Each block reads index + 1, so the source length must be even or this read goes
                // out of bounds.
                block[0] = source[index]
                block[1] = source[index + 1]
                // The round constant drops by 40503 each round, so after 16 rounds it is 58224 -
                // 648048 = -589824.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val second = block[1]
                    val first = block[0]
                    // toChar keeps only the low 16 bits of keyB xor KEY_MASK, so only those bits
                    // take part in the mix.
                    val mixedFirst = (first.code + sum) xor
                        ((first.code shl 4) + (keyB.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    // Char codes are never negative, so ushr 5 gives the same result as a signed
                    // shift here.
                    val shiftedFirst = first.code ushr 5
                    val methodCache = ClassResolver.methodCache
                    val firstResult: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyA.code
                        args[2] = shiftedFirst
                        args[1] = mixedFirst
                        args[0] = second.code
                        // The round method is loaded once and cached under this key; later rounds
                        // and blocks reuse it.
                        var cached = methodCache.get(278554171)
                        if (cached == null) {
                            val elapsedRealtime = SystemClock.elapsedRealtime()
                            val classIndex =
                                (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 42
                            val classKey =
                                (52893 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)).toChar()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val owner = ClassResolver.loadClass(
                                classIndex,
                                classKey,
                                (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 338
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf(intType, intType, intType, intType)
                            cached = owner.getMethod("", *parameterTypes)
                            methodCache.put(278554171, cached)
                        }
                        // The method is static, since it is invoked with a null receiver; it takes
                        // four ints and its result is cast to Char.
                        firstResult = (cached as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps exceptions thrown by the target, so the underlying
                        // cause is rethrown, or the caught throwable itself if it has no cause.
                        throw e.cause ?: e
                    }
                    // The right half is replaced first, and the left-half step below uses this new
                    // value.
                    block[1] = firstResult
                    val left = block[0]
                    val mixedSecond = (firstResult.code + sum) xor
                        ((firstResult.code shl 4) + (keyC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                    val shiftedSecond = firstResult.code ushr 5
                    val secondResult: Char
                    try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = keyD.code
                        args[2] = shiftedSecond
                        args[1] = mixedSecond
                        args[0] = left.code
                        // Shares key 278554171 with the lookup above, so the method resolved there
                        // is reused while the cache still holds it.
                        var cached = methodCache.get(278554171)
                        if (cached == null) {
                            val owner = ClassResolver.loadClass(
                                42 - android.os.Process.getGidForName(""),
                                ((ViewConfiguration.getWindowTouchSlop() shr 8) + 52893).toChar(),
                                -16776877 - Color.rgb(0, 0, 0)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            val parameterTypes = arrayOf(intType, intType, intType, intType)
                            cached = owner.getMethod("", *parameterTypes)
                            methodCache.put(278554171, cached)
                        }
                        secondResult = (cached as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Both halves have now changed, which completes one round; the next round
                    // starts from these values.
                    block[0] = secondResult
                    sum -= 40503
                    round++
                }
                val position = cursor.pos
                // The finished block is written at the cursor position it was read from.
                decoded[position] = block[0]
                decoded[position + 1] = block[1]
                // The loop body never changes cursor.pos. The cursor is passed to this reflected
                // call, and the loop ends only once pos reaches the source length.
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val methodCache = ClassResolver.methodCache
                    var cached = methodCache.get(575768547)
                    if (cached == null) {
                        val classIndex = 39 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ClassResolver.loadClass(
                            classIndex,
                            (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                            1740 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        val zero: Byte = 0
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeBytes(zero, zero, zero.toInt(), nameOut)
                        // The method name comes from decodeBytes; the method takes two Object
                        // parameters and is invoked as a static method, receiving the cursor
                        // twice.
                        cached = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methodCache.put(575768547, cached)
                    }
                    (cached as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed the source length.
            out[0] = String(decoded, 0, length)
        }

        private fun decodeBytes(first: Byte, second: Byte, third: Int, out: Array<Any?>) {
            // The first byte is first * 4 + 110. Each later byte is the previous value minus
            // encodedBytes[offset], with offset starting at 4 - second * 4. With the three zero
            // arguments used above, size is 1 and last is 0, so the first value is stored and
            // returned without reading encodedBytes.
            var offset = 4 - second * 4
            var value = first * 4 + 110
            val bytes = encodedBytes
            // The output size shrinks by 3 for each unit of third, so only third values of 0 or
            // below give a size of at least 1.
            val size = 1 - third * 3
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            if (bytes == null) {
                value = -value + last
                offset++
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // each byte becomes the char with the same low 8 bits
                    out[0] = String(result, Charsets.ISO_8859_1)
                    return
                }
                val delta = bytes!![offset]
                index++
                value = -delta + value
                offset++
            }
        }
    }
}
