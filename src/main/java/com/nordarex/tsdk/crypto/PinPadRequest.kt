/*
 * Exposes Boolean flag getters backed by CipherDelegate fields, each read by passing the delegate,
 * this instance and a KProperty reference to CipherDelegate.dispatch. The four references are
 * built once in the companion initializer from names and signatures produced by decode, and are
 * stored in properties for the getters to index. decode rewrites a char array one character at a
 * time through two reflectively resolved static methods that are cached in
 * ReflectionCache.methodCache.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.graphics.PointF
import android.media.AudioTrack
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class PinPadRequest : BaseDecoder(SdkEnvironment.current().decoderConfig()) {

    /**
     * Each flag is a CipherDelegate built with the same first argument and a distinct second one.
     */
    private val firstFlag = CipherDelegate(1, 5)
    private val secondFlag = CipherDelegate(1, 4)
    private val thirdFlag = CipherDelegate(1, 3)
    private val fourthFlag = CipherDelegate(1, 2)

    fun isSecondFlagSet(): Boolean {
        // flowState is only ever written even and flowSeed odd: they start at 0 and 1, and each
        // write adds an odd number to the other and takes % 128. So step is odd here and the
        // branch with properties[1] runs; right after initialization step is 118 + 117 = 235,
        // leaving flowSeed at 107.
        val step = flowState + 117
        flowSeed = step % 128
        val result: Any?
        if ((if (step % 2 == 0) 44 else 76) != 76) {
            val delegate = secondFlag
            result = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, properties[0]), 141458836, -141458835,
                System.identityHashCode(delegate))
        } else {
            val delegate = secondFlag
            result = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, properties[1]), 141458836, -141458835,
                System.identityHashCode(delegate))
        }
        return result as Boolean
    }

    fun isThirdFlagSet(): Boolean {
        // flowSeed is odd here, so step is even and the branch using properties[2] runs; with
        // flowSeed at 107, step is 220 and flowState becomes 92.
        val step = flowSeed + 113
        flowState = step % 128
        val result: Any?
        if ((if (step % 2 != 0) 0 else 1) != 0) {
            val delegate = thirdFlag
            result = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, properties[2]),
                141458836, -141458835, System.identityHashCode(delegate))
        } else {
            val delegate = thirdFlag
            result = CipherDelegate.dispatch(arrayOf<Any?>(delegate, this, properties[4]),
                141458836, -141458835, System.identityHashCode(delegate))
        }
        val value = result as Boolean
        // Adding 89 to the even flowState keeps flowSeed odd for the next getter call; from 92
        // this gives 181 and flowSeed 53.
        val nextStep = flowState + 89
        flowSeed = nextStep % 128
        val nextParity = nextStep % 2
        return value
    }

    companion object {
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var cipherKey = 0L
        private var decodeCounter = 0
        private var decodeToggle = 0
        private var flowState = 0
        private var flowSeed = 0
        private lateinit var properties: Array<KProperty<*>?>

        init {
            // initNameTable and initCipherKey must run before any decode call, because decode
            // reads cipherKey and decodeName reads nameBytes.
            initNameTable()
            decodeCounter = 0
            decodeToggle = 1
            flowState = 0
            flowSeed = 1
            initCipherKey()
            // Builds the property references for the four delegated flags.
            val propertyArray = arrayOfNulls<KProperty<*>>(4)
            // Each name and signature comes from decode with a variant derived from a platform
            // query and is then interned; the cast to String requires decode to have stored a
            // String in slot 0.
            val firstNameVariant = 1 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
            val firstNameOut = arrayOfNulls<Any>(1)
            decode("",
                firstNameVariant, firstNameOut)
            val firstName = (firstNameOut[0] as String).intern()
            val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
            val firstSignatureVariant =
                -(if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1)
            val firstSignatureOut = arrayOfNulls<Any>(1)
            decode("",
                firstSignatureVariant, firstSignatureOut)
            val firstSignature = (firstSignatureOut[0] as String).intern()
            // Reflection.property1 turns the PropertyReference1Impl into the KProperty stored in
            // properties, and the final 0 is the flags value used for all four references.
            propertyArray[0] = Reflection.property1(
                PropertyReference1Impl(PinPadRequest::class.java, firstName, firstSignature, 0))
            val secondNameVariant = 1 - (ViewConfiguration.getTouchSlop() shr 8)
            val secondNameOut = arrayOfNulls<Any>(1)
            decode("",
                secondNameVariant, secondNameOut)
            val secondName = (secondNameOut[0] as String).intern()
            val secondSignatureVariant = -MotionEvent.axisFromString("")
            val secondSignatureOut = arrayOfNulls<Any>(1)
            decode("",
                secondSignatureVariant, secondSignatureOut)
            val secondSignature = (secondSignatureOut[0] as String).intern()
            propertyArray[1] = Reflection.property1(
                PropertyReference1Impl(PinPadRequest::class.java, secondName, secondSignature, 0))
            val length = PointF.length(0.0f, 0.0f)
            val thirdNameVariant = 1 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            val thirdNameOut = arrayOfNulls<Any>(1)
            decode("",
                thirdNameVariant, thirdNameOut)
            val thirdName = (thirdNameOut[0] as String).intern()
            val thirdSignatureVariant = 1 - View.resolveSizeAndState(0, 0, 0)
            val thirdSignatureOut = arrayOfNulls<Any>(1)
            decode("",
                thirdSignatureVariant, thirdSignatureOut)
            val thirdSignature = (thirdSignatureOut[0] as String).intern()
            propertyArray[2] = Reflection.property1(
                PropertyReference1Impl(PinPadRequest::class.java, thirdName, thirdSignature, 0))
            val fourthNameVariant = 1 - TextUtils.indexOf("", "")
            val fourthNameOut = arrayOfNulls<Any>(1)
            decode("",
                fourthNameVariant, fourthNameOut)
            val fourthName = (fourthNameOut[0] as String).intern()
            val minVolume = AudioTrack.getMinVolume()
            val fourthSignatureVariant = (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 1
            val fourthSignatureOut = arrayOfNulls<Any>(1)
            decode("",
                fourthSignatureVariant, fourthSignatureOut)
            val fourthSignature = (fourthSignatureOut[0] as String).intern()
            propertyArray[3] = Reflection.property1(
                PropertyReference1Impl(PinPadRequest::class.java, fourthName, fourthSignature, 0))
            properties = propertyArray
            val tail = flowSeed + 117
            flowState = tail % 128
            val tailParity = tail % 2
        }

        /**
         * Decodes [source] into [out] using a cipher routine that is resolved reflectively per character.
         */
        private fun decode(source: String?, variant: Int, out: Array<Any?>) {
            val chars: CharArray?
            if ((if (source != null) 42 else 97) != 42) {
                chars = null
            } else {
                val step = decodeToggle + 107
                decodeCounter = step % 128
                val parity = step % 2
                chars = source!!.toCharArray()
            }
            val state = CharCipherState()
            // prepare receives cipherKey XORed with a fixed constant, the chars and the variant,
            // and returns the char array that the loop rewrites in place.
            val decoded = CharCipherState.prepare(cipherKey xor 0x25344a1df206043bL, chars, variant)
            // The first four slots serve as a repeating key: each later slot is mixed with slot
            // index % 4, and the result string skips them, so an array of length 4 yields no
            // characters.
            state.index = 4
            val step = decodeCounter + 43
            decodeToggle = step % 128
            val parity = step % 2
            while (true) {
                // Nothing in this loop increments state.index, so progress depends on the second
                // reflective call changing it through the state object it receives.
                val index = state.index
                if ((if (index < decoded.size) 51 else 18) != 51) {
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val loopStep = decodeCounter + 97
                decodeToggle = loopStep % 128
                val loopParity = loopStep % 2
                // offset is the position within the output text, for example index 7 gives offset
                // 3; it is stored in state and passed as the second long argument.
                val offset = index - 4
                state.offset = offset
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val position = offset.toLong()
                val key = cipherKey
                val methodCache: MutableMap<Int, Any?>
                val charValue: Char
                try {
                    val params = arrayOfNulls<Any>(3)
                    params[2] = key
                    params[1] = position
                    params[0] = mixed
                    methodCache = ReflectionCache.methodCache
                    // The three-long method is looked up once and cached under a fixed key, so
                    // later characters and later decode calls reuse it.
                    var method = methodCache[-45983516]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(34 - ImageFormat.getBitsPerPixel(0),
                            (54922 - KeyEvent.getDeadChar(0, 0)).toChar(),
                            2693 - (ViewConfiguration.getDoubleTapTimeout() shr 16)) as Class<*>
                        val zero = 0.toByte()
                        val sameByte = zero
                        val nameOut = arrayOfNulls<Any>(1)
                        // With all-zero arguments, decodeName produces a one-byte name and never
                        // reads the table.
                        decodeName(zero, sameByte, sameByte.toInt(), nameOut)
                        val name = nameOut[0] as String
                        val parameterTypes = arrayOfNulls<Class<*>>(3)
                        val longType = Long::class.javaPrimitiveType
                        parameterTypes[0] = longType
                        parameterTypes[1] = longType
                        parameterTypes[2] = longType
                        method = type.getMethod(name, *parameterTypes)
                        methodCache[-45983516] = method
                    }
                    // The method is static, so the receiver is null; its boxed Char result becomes
                    // the new value of the current slot.
                    charValue = (method as Method).invoke(null, *params) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target in
                    // InvocationTargetException, so the cause is rethrown when present to surface
                    // the original exception.
                    throw e.cause ?: e
                }
                decoded[index] = charValue
                try {
                    val params = arrayOfNulls<Any>(2)
                    params[1] = state
                    params[0] = state
                    var method = methodCache[2129558084]
                    if (method == null) {
                        val elapsedCpuTime = android.os.Process.getElapsedCpuTime()
                        method = (ReflectionCache.loadClass(52
                            - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1),
                            (android.os.Process.myTid() shr 22).toChar(), 92 - TextUtils.getTrimmedLength("")) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        methodCache[2129558084] = method
                    }
                    (method as Method).invoke(null, *params)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        @JvmStatic
        internal fun initCipherKey() {
            // decode XORs this key with a constant before prepare, but passes it unchanged as the
            // third argument of the per-character method.
            cipherKey = 3506917903444720792L
        }

        private fun decodeName(first: Byte, second: Byte, third: Int, out: Array<Any?>) {
            // length is always odd, 2 * second + 1; when nameBytes is set, each byte after the
            // first subtracts the next table entry, starting at index first * 3 + 4, from the
            // running value.
            val length = second * 2 + 1
            var value = 113 - third * 3
            var position = first * 3 + 4
            val table = nameBytes
            val result = ByteArray(length)
            val last = length - 1
            var index: Int
            if (table == null) {
                value = last + -position
                position++
                index = 0
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    // java.lang.String(byte[], hibyte) with hibyte 0 maps each byte b to the char
                    // with code b and 0xff, giving one char per byte.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                value += -table!![position]
                position++
            }
        }

        @JvmStatic
        internal fun initNameTable() {
            nameBytes = byteArrayOf()
            nameSeed = 16
        }
    }
}
