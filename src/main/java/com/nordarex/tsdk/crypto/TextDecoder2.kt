/*
 * On first use, the companion runs decode twice to produce a property name and a JVM signature. It
 * builds a Kotlin property reference from them and stores it in properties. The enabled getter
 * then hands that reference, with flagDelegate and this instance, to BooleanDelegate.dispatch and
 * returns its boolean. decode emits one output character per input character. Each step calls four
 * static methods that are looked up by reflection and cached in MethodCache.methods. These calls
 * evolve a TextSetAlignment state and two working char arrays, and the state's current char is
 * then XORed with the data char and the key fields. decodeName builds those methods' names from
 * nameBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class TextDecoder2 : ByteBufferBase(ModeTypeHolder.forTextDecoder().descriptor()) {

    /**
     * This is the delegate whose value enabled reads. Its identity hash is also passed to
     * BooleanDelegate.dispatch.
     */
    private val flagDelegate = BooleanDelegate(1, 6)

    private companion object {
        // 0x92f4e2a0773cbefe
        private const val KEY_MASK = -0x6d0b1d5f88c34102L

        // Read only by decodeName. init sets it to an empty array.
        private var nameBytes: ByteArray? = null
        private var nameSeed = 0
        private var keyLong = 0L
        private var keyChar = '\u0000'
        private var keyInt = 0

        // Guard counters kept in fixed parity so the throwing branches are not taken.
        private var decodeCounter = 0
        private var decodeMirror = 0
        private var guardCounter = 0
        private var guardMirror = 0

        // Holds exactly one entry, filled in init at index 0 and read by enabled as properties[0].
        private val properties: Array<KProperty<*>?>

        // Counters and keys must be set before decode runs, because decode checks decodeMirror's
        // parity and XORs with the key fields. With decodeMirror 1, firstStep is 76, which is
        // even, so decode does not throw.
        init {
            nameSeed = 0
            nameBytes = byteArrayOf()
            nameSeed = 0
            decodeCounter = 0
            decodeMirror = 1
            guardCounter = 0
            guardMirror = 1
            initKeys()
            val props = arrayOfNulls<KProperty<*>>(1)
            val nameOffset = (KeyEvent.getMaxKeyCode() shr 16) - 1827834725
            val nameShift = (ViewConfiguration.getPressedStateDuration() shr 16).toChar()
            val nameOut = arrayOfNulls<Any>(1)
            // Inside decode, the offset is added to stateChars[2] and the shift char is XORed into
            // keyChars[0].
            decode(nameOffset, "", "\u0000\u0000\u0000\u0000", "", nameShift, nameOut)
            // The decoded name and signature at 157 become the property name and JVM signature of
            // the PropertyReference1Impl built below, with TextDecoder2 as its owner.
            val name = (nameOut[0] as String).intern()
            val signatureOffset = (ViewConfiguration.getWindowTouchSlop() shr 8) - 2057513748
            val signatureShift = (TextUtils.indexOf("", "") + 20237).toChar()
            val signatureOut = arrayOfNulls<Any>(1)
            decode(signatureOffset, "", "\u0000\u0000\u0000\u0000", "", signatureShift, signatureOut)
            val signature = (signatureOut[0] as String).intern()
            props[0] = Reflection.property1(PropertyReference1Impl(TextDecoder2::class.java, name, signature, 0))
            properties = props
            // With guardMirror 1, guardCounter becomes 48. That even value is what the enabled
            // getter's guard arithmetic starts from.
            guardCounter = (guardMirror + 47) % 128
        }

        private fun initKeys() {
            keyChar = '\u0858'
            keyLong = -7857406271031558402L
            keyInt = 2000469758
        }

        /** Decrypts [dataText] with the key and state characters; the result is stored in out[0]. */
        private fun decode(
            offset: Int,
            keyText: String,
            stateText: String,
            dataText: String,
            shift: Char,
            out: Array<Any?>
        ) {
            val data = dataText.toCharArray()
            val firstStep = decodeMirror + 75
            decodeCounter = firstStep % 128
            if (firstStep % 2 != 0) {
                throw NullPointerException()
            }
            val stateSource = stateText.toCharArray()
            decodeCounter = (decodeMirror + 9) % 128
            decodeMirror = (decodeCounter + 115) % 128
            val keySource = keyText.toCharArray()
            decodeMirror = (decodeCounter + 111) % 128
            val state = TextSetAlignment()
            // These copies are the mutable working arrays. One entry of each is seeded here, and
            // every loop step rewrites keyChars[second] and stateChars[second].
            val keyChars = keySource.copyOf()
            val stateChars = stateSource.copyOf()
            keyChars[0] = (keyChars[0].code xor shift.code).toChar()
            // Char plus Int shifts the character code and wraps within 16 bits. For example, code
            // 10 plus 5 gives code 15.
            stateChars[2] = stateChars[2] + offset
            val result = CharArray(data.size)
            state.index = 0
            // The index lives in state rather than a local because every reflective call receives
            // state.
            while (state.index < data.size) {
                val first = try {
                    val cache = MethodCache.methods
                    // The same lookup pattern repeats for all four calls. A fixed integer key
                    // selects the cached Method. On the first miss, the class is loaded, the
                    // method name is built by decodeName, and the resolved Method is stored, so
                    // later steps reuse it.
                    var method = cache[353130590]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            52 - TextUtils.indexOf("", '0'),
                            ((Process.getThreadPriority(0) + 20) shr 6).toChar(),
                            1053 - View.combineMeasuredStates(0, 0)
                        ) as Class<*>
                        val seed = nameSeed.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(seed.toInt(), seed.toShort(), seed, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java)
                        cache[353130590] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a thrown exception in InvocationTargetException.
                    // Rethrowing the cause surfaces the original exception, or the wrapper itself
                    // when there is no cause.
                    throw e.cause ?: e
                }
                val second = try {
                    val cache = MethodCache.methods
                    var method = cache[-691465544]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            52 - TextUtils.getOffsetAfter("", 0),
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 31654).toChar(),
                            2113 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)
                        ) as Class<*>
                        val seed = nameSeed
                        val low = seed.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName((seed + 1).toByte().toInt(), low.toShort(), low, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java)
                        cache[-691465544] = method
                    }
                    (method as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // keyChars must have an entry at index % 4, so it needs at least four characters.
                // For example, key char code 2 gives a mixed value of 65436.
                val mixed = keyChars[state.index % 4].code * 32718
                val picked = stateChars[first]
                try {
                    val cache = MethodCache.methods
                    var method = cache[-661413683]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            40 - (ViewConfiguration.getTouchSlop() shr 8),
                            (-16730944 - Color.rgb(0, 0, 0)).toChar(),
                            1748 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>
                        val seed = nameSeed
                        val low = seed.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName((seed or 0x35).toByte().toInt(), low.toShort(), low, nameOut)
                        method = owner.getMethod(
                            nameOut[0] as String,
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[-661413683] = method
                    }
                    (method as Method).invoke(null, state, mixed, picked.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val secondMixed = keyChars[second].code * 32718
                // This reads stateChars[first] again, not stateChars[second].
                val secondPicked = stateChars[first]
                val swapped = try {
                    val cache = MethodCache.methods
                    var method = cache[902311227]
                    if (method == null) {
                        val owner = MethodCache.loadClass(
                            KeyEvent.normalizeMetaState(0) + 49,
                            TextUtils.getCapsMode("", 0, 0).toChar(),
                            Color.green(0) + 2982
                        ) as Class<*>
                        val seed = nameSeed
                        val low = seed.toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName((seed or 0x34).toByte().toInt(), low.toShort(), low, nameOut)
                        method = owner.getMethod(
                            nameOut[0] as String,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        cache[902311227] = method
                    }
                    (method as Method).invoke(null, secondMixed, secondPicked.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing the swapped char and state.value back into position second means later
                // steps see the updated key and state arrays.
                stateChars[second] = swapped
                val current = state.value
                keyChars[second] = current
                val position = state.index
                // Only the low 16 bits of each XOR term survive the final toInt().toChar().
                // keyInt's term is cut to 32 bits and keyChar's term to 16 bits before joining. If
                // current and the data char have the same code, they cancel, and the output char
                // comes from the key terms alone.
                result[position] = (current.code.toLong() xor data[position].code.toLong()
                        xor (keyLong xor KEY_MASK)
                        xor (keyInt.toLong() xor KEY_MASK).toInt().toLong()
                        xor (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
                state.index = position + 1
            }
            out[0] = String(result)
        }

        /** Builds a method name from [nameBytes]; the result is stored in out[0]. */
        private fun decodeName(offset: Int, start: Short, count: Byte, out: Array<Any?>) {
            // value starts at 119 - offset. Each step stores its low byte, then subtracts the next
            // nameBytes entry. For example, count 2 gives length 7, so six bytes of nameBytes are
            // subtracted in turn, starting at index 4 - 2 * start.
            var value = 119 - offset
            val bytes = nameBytes
            val length = count * 3 + 1
            var position = 3 - start * 2
            val result = ByteArray(length)
            val last = length - 1
            if (bytes == null) {
                // Only when nameBytes is null is the starting value lowered by position.
                value += -position
            }
            var index = 0
            while (true) {
                position++
                result[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xff maps each byte to a char from 0 to 255 instead of
                    // sign-extending it.
                    out[0] = String(CharArray(length) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value += -bytes!![position]
            }
        }
    }

    val enabled: Boolean
        get() {
            guardMirror = (guardCounter + 61) % 128
            val delegate = flagDelegate
            // The two selector ints sum to 1. The arguments passed are the delegate, this instance
            // and the property reference.
            val value = BooleanDelegate.dispatch(
                arrayOf<Any?>(delegate, this, properties[0]), 141458836, -141458835,
                System.identityHashCode(delegate)
            ) as Boolean
            // Worked example: after init, guardCounter is 48, so guardMirror becomes 109 and step
            // is 218. step is even, so the value is returned, and guardCounter becomes 90.
            val step = guardMirror + 109
            guardCounter = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            return value
        }
}
