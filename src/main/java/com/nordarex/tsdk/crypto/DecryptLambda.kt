/*
 * Fills a DecoderHandle with four keyed entries whose values come from the wrapped
 * AppearanceHolder, rebuilding each key string at run time from packed tables. invoke forwards to
 * populate. For each key, populate computes five seed arguments from platform calls, passes them
 * to decode, interns the resulting String and hands the handle, key and value to
 * DecoderHandle.dispatch. decode calls helper methods found by reflection and caches each Method
 * in ReflectionCache.methods under a numeric id, using methodName to build the helper names. The
 * companion counters are shared by every instance and change on each call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.Drawable
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * Function object of one DecoderHandle argument. It keeps the AppearanceHolder whose values
 * populate copies into that handle.
 */
internal class DecryptLambda(private val appearance: AppearanceHolder) : Lambda<Unit>(1), Function1<DecoderHandle, Unit> {

    /**
     * Delegates to populate. The counter arithmetic before and after only advances the shared
     * companion counters.
     */
    override fun invoke(p1: DecoderHandle) {
        val entry = callCount + 61
        callState = entry % 128
        val entryParity = entry % 2
        populate(p1)
        val exit = callCount + 117
        callState = exit % 128
        val exitParity = exit % 2
    }

    fun populate(handle: DecoderHandle) {
        val entry = callState + 15
        callCount = entry % 128
        val entryParity = entry % 2

        // Each key is decoded from an xor byte, a length seed, a char seed, an offset and a shift.
        // convertQuartSecToDecDegrees(0) yields 0.0, so the sign term is 0 and the first shift is
        // 41.
        val firstXor = (KeyEvent.getModifierMetaStateMask().toByte() + 1).toByte()
        val firstLength = -60 - (ViewConfiguration.getEdgeSlop() shr 16)
        val firstChar = -674631652 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
        val firstOffset = View.MeasureSpec.getMode(0) - 1215108322
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val firstShift = (41 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decode(firstXor, firstLength, firstChar, firstOffset, firstShift, firstOut)
        val firstKey = (firstOut[0] as String).intern()
        // The first entry's value is the String that AppearanceHolder.dispatch returns for its
        // selector triple. Each dispatch call passes an identity hash or a similar int as its
        // fourth selector argument.
        DecoderHandle.dispatch(arrayOf<Any?>(handle, firstKey,
                AppearanceHolder.dispatch(arrayOf<Any?>(appearance), -1848046857, 1848046859,
                        System.identityHashCode(appearance)) as String), 1329283627, -1329283627, System.identityHashCode(handle))

        val secondXor = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toByte()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // complexToFraction(0, 0f, 0f) is 0.0, so the sign term is 0 and secondLength is -60.
        val secondLength = -60 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)
        val secondChar = -674631652 - View.resolveSize(0, 0)
        // Color.red(0) is 0, which leaves secondOffset at -1215108316.
        val secondOffset = -1215108316 - Color.red(0)
        val secondShift = (-20 - (ViewConfiguration.getTapTimeout() shr 16)).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decode(secondXor, secondLength, secondChar, secondOffset, secondShift, secondOut)
        val secondKey = (secondOut[0] as String).intern()
        val mapper = HandleMapper
        // The second entry's value is the NestedModel read from the appearance, turned into a
        // DecoderHandle by HandleMapper.dispatch, so one handle can hold another.
        DecoderHandle.dispatch(arrayOf<Any?>(handle, secondKey,
                HandleMapper.dispatch(arrayOf<Any?>(mapper,
                        AppearanceHolder.dispatch(arrayOf<Any?>(appearance), -1417829341, 1417829344,
                                System.identityHashCode(appearance)) as NestedModel), 1709060909, -1709060909,
                        System.currentTimeMillis().toInt()) as DecoderHandle),
                1757012768, -1757012763, System.identityHashCode(handle))

        val thirdXor = (ViewConfiguration.getEdgeSlop() shr 16).toByte()
        val pointLength = PointF.length(0.0f, 0.0f)
        // PointF.length(0, 0) is 0.0, so thirdLength is 0 - 60 = -60.
        val thirdLength = (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1) - 60
        val thirdChar = -674631634 - (ViewConfiguration.getPressedStateDuration() shr 16)
        val thirdOffset = View.resolveSize(0, 0) - 1215108312
        val thirdShift = ((ViewConfiguration.getWindowTouchSlop() shr 8) + 34).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decode(thirdXor, thirdLength, thirdChar, thirdOffset, thirdShift, thirdOut)
        val thirdKey = (thirdOut[0] as String).intern()
        // The third and fourth entries store Int values with the same selector pair, and the value
        // itself is passed as the fourth selector argument.
        val firstNumber = AppearanceHolder.dispatch(arrayOf<Any?>(appearance), -622969749, 622969749,
                System.identityHashCode(appearance)) as Int
        DecoderHandle.dispatch(arrayOf<Any?>(handle, thirdKey, firstNumber), -2113234225, 2113234232, firstNumber)

        // TextUtils.indexOf returns -1 when the char is not found, as in an empty string, so the
        // xor byte is -1 + 1 = 0.
        val fourthXor = (TextUtils.indexOf("", '0') + 1).toByte()
        val fourthLength = -60 - Gravity.getAbsoluteGravity(0, 0)
        val fourthChar = -674631653 - (ViewConfiguration.getFadingEdgeLength() shr 16)
        val fourthOffset = TextUtils.getTrimmedLength("") - 1215108305
        val zoomTimeout = ViewConfiguration.getZoomControlsTimeout()
        // For a positive zoom timeout the sign term is 1, which makes the fourth shift 92 - 1 =
        // 91.
        val fourthShift = (92 - (if (zoomTimeout < 0L) -1 else if (zoomTimeout == 0L) 0 else 1)).toShort()
        val fourthOut = arrayOfNulls<Any>(1)
        decode(fourthXor, fourthLength, fourthChar, fourthOffset, fourthShift, fourthOut)
        val fourthKey = (fourthOut[0] as String).intern()
        val secondNumber = AppearanceHolder.dispatch(arrayOf<Any?>(appearance), 722276588, -722276587,
                System.identityHashCode(appearance)) as Int
        DecoderHandle.dispatch(arrayOf<Any?>(handle, fourthKey, secondNumber), -2113234225, 2113234232, secondNumber)

        // The exit sum is reduced mod 128 into callState, and its parity picks the branch: an even
        // sum returns normally.
        val exit = callCount + 65
        callState = exit % 128
        if ((if (exit % 2 != 0) 29 else 7) != 29) {
            return
        }
        throw NullPointerException()
    }

    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private const val MASK = -0x0f5bba5cfbb5f587L

        /**
         * Per-byte deltas that methodName subtracts, one after another, while it builds a name.
         */
        private val nameDeltas: ByteArray? = byteArrayOf()
        private val nameSeed = 86
        /**
         * Read by decode only when byteData is null, at offset plus the unmasked offsetKey.
         */
        private var shortData: ShortArray? = null
        private var decodeCount = 0
        private var decodeState = 1
        private var callState = 0
        private var callCount = 1
        /**
         * offsetKey, lengthKey and charKey are used in two ways: passed as the second argument to
         * the reflective helpers, or xored with MASK and added as plain ints.
         */
        private var offsetKey = 1277632155
        private var lengthKey = 71961154
        private var charKey = 746330673
        /**
         * Packed character table. While it is non-null, decode reads from it instead of shortData.
         */
        private var byteData: ByteArray? = byteArrayOf()

        // Decodes a string from the data tables into out[0], using reflectively loaded helpers.
        private fun decode(xorByte: Byte, lengthSeed: Int, charSeed: Int, offset: Int, shift: Short, out: Array<Any?>) {
            // DecodeState carries index, counter, previous and current between the reflective
            // first-character helper and the loop below.
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthMask = lengthKey
            // The length comes from a static two-int helper applied to (lengthSeed, lengthKey).
            // Its Method is looked up once and cached under id 1450409688.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = lengthMask
                args[0] = lengthSeed
                val cache = ReflectionCache.methods
                var method = cache[1450409688]
                if (method == null) {
                    // The class is resolved by ReflectionCache.loadClass from three computed
                    // values. methodName(0, 0, 1) builds the method name, so it writes a single
                    // byte and reads no delta.
                    val type = ReflectionCache.loadClass(66 - TextUtils.indexOf("", '0', 0),
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 38944).toChar(),
                            829 - (Process.myTid() shr 22)) as Class<*>
                    val zero: Byte = 0
                    val same: Byte = zero
                    val nameOut = arrayOfNulls<Any>(1)
                    methodName(zero.toShort(), same, (same + 1).toByte(), nameOut)
                    val name = nameOut[0] as String
                    method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[1450409688] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's own exception in InvocationTargetException, so
                // the cause is rethrown to surface the original error.
                throw e.cause ?: e
            }

            val negative: Int
            // A result of -1 means the length must be read from the data table. negative records
            // this, and later moves the start index one entry further.
            if (length == -1) {
                val step = decodeCount + 69
                decodeState = step % 128
                val stepParity = step % 2
                negative = 1
            } else {
                negative = 0
            }
            if (negative != 0) {
                val step = decodeCount + 105
                var stepState = step % 128
                decodeState = stepState
                if ((if (step % 2 == 0) 0 else 1) != 1) {
                    throw NullPointerException()
                }
                // Each byte of byteData is passed through a one-int reflective helper, cached
                // under id 41066018, into a new array. byteData itself is left as it was.
                var data = byteData
                if (data != null) {
                    stepState += 111
                    decodeCount = stepState % 128
                    val dataParity = stepState % 2
                    val size = data.size
                    val converted = ByteArray(size)
                    for (index in 0 until size) {
                        val loopStep = decodeCount + 71
                        decodeState = loopStep % 128
                        val loopParity = loopStep % 2
                        val raw = data[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionCache.methods
                            var method = cache[41066018]
                            if (method == null) {
                                val type = ReflectionCache.loadClass((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 27,
                                        (Drawable.resolveOpacity(0, 0) + 52538).toChar(),
                                        2165 - View.getDefaultSize(0, 0)) as Class<*>
                                val zero: Byte = 0
                                val same: Byte = zero
                                val nameOut = arrayOfNulls<Any>(1)
                                methodName(zero.toShort(), same, same, nameOut)
                                method = type.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = value
                    }
                    data = converted
                }
                if (data != null) {
                    val original = byteData
                    val offsetMask = offsetKey
                    // The table position comes from the same two-int helper as the length, now
                    // applied to (offset, offsetKey), and it shares cache id 1450409688.
                    val position = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = offsetMask
                        args[0] = offset
                        val cache = ReflectionCache.methods
                        var method = cache[1450409688]
                        if (method == null) {
                            val first = Process.getGidForName("") + 68
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val type = ReflectionCache.loadClass(first,
                                    (38944 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                    TextUtils.indexOf("", "", 0) + 829) as Class<*>
                            val zero: Byte = 0
                            val same: Byte = zero
                            val nameOut = arrayOfNulls<Any>(1)
                            methodName(zero.toShort(), same, (same + 1).toByte(), nameOut)
                            val name = nameOut[0] as String
                            method = type.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The length is the unmasked byteData entry at position plus the unmasked
                    // lengthKey, truncated to a byte. It wraps into -128..127, and any result of 0
                    // or below leaves the output empty.
                    length = ((original!![position].toLong() xor MASK).toInt().toByte()
                            + (lengthKey.toLong() xor MASK).toInt()).toByte().toInt()
                } else {
                    // Without byteData the same rule applies to the shortData entry, truncated to
                    // a short instead of a byte.
                    length = ((shortData!![offset + (offsetKey.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                            + (lengthKey.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // Only a positive length produces characters.
            if ((if (length > 0) 1 else 0) != 0) {
                // The start index points at the last entry of the run because the loop reads
                // backwards. For offset 10, length 5 and an unmasked offsetKey of 0, it starts at
                // 13, or at 14 when the length came from the table.
                state.index = offset + length - 2 + (offsetKey.toLong() xor MASK).toInt() + (if (negative != 0) 1 else 0)
                val charMask = charKey
                // The first character comes from a four-argument reflective helper cached under id
                // 1865008631. Its return value is cast to StringBuilder and state.current is
                // appended to it.
                val first = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = charMask
                    args[1] = charSeed
                    args[0] = state
                    val cache = ReflectionCache.methods
                    var method = cache[1865008631]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(41 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                                (-16777216 - Color.rgb(0, 0, 0)).toChar(), Color.red(0) + 182) as Class<*>
                        method = type.getMethod("", Any::class.java, Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType, Any::class.java)
                        cache[1865008631] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (first as StringBuilder).append(state.current)
                state.previous = state.current
                // This unmasked copy only decides hasBytes. The loop reads byteData directly and
                // unmasks each entry itself.
                var data = byteData
                if (data != null) {
                    val size = data.size
                    val converted = ByteArray(size)
                    for (index in 0 until size) {
                        converted[index] = (data[index].toLong() xor MASK).toInt().toByte()
                    }
                    data = converted
                }
                val hasBytes = if (data != null) 1 else 0
                state.counter = 1
                // Each further character is the previous one plus ((entry + shift) xor xorByte),
                // so characters chain as deltas from the first. For example, previous 97, entry 3,
                // shift 2 and xor 0 give 102. A length of 1 yields only the first character.
                while (state.counter < length) {
                    if (hasBytes != 0) {
                        val decoded = (byteData!![state.index--].toLong() xor MASK).toInt().toByte()
                        state.current = (state.previous.code + ((decoded + shift).toByte().toInt() xor xorByte.toInt())).toChar()
                    } else {
                        val decoded = (shortData!![state.index--].toLong() xor MASK).toInt().toShort()
                        state.current = (state.previous.code + ((decoded + shift).toShort().toInt() xor xorByte.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.counter++
                }
            }
            // out[0] always receives a String, which is empty when the length is not positive.
            out[0] = builder.toString()
        }

        // Builds a reflective method name from the delta table into out[0].
        private fun methodName(count: Short, start: Byte, base: Byte, out: Array<Any?>) {
            // Writes count*2+1 bytes. The first is 105 - base*3, and each later byte subtracts the
            // next delta from nameDeltas, starting at index start*4+4. With count 0 only the first
            // byte is written and the table is never read.
            val size = count * 2 + 1
            var value = 105 - base * 3
            val deltas = nameDeltas
            var position = start * 4 + 4
            val bytes = ByteArray(size)
            var index: Int
            // With a null table the first value is lowered by position and position moves on by
            // one. Any byte after the first would still index the table.
            if (deltas == null) {
                var next = position
                next++
                index = 0
                value = -position + value
                position = next
            } else {
                index = 0
            }
            while (true) {
                val next = index + 1
                bytes[index] = value.toByte()
                if (next == size) {
                    // The deprecated String(bytes, hibyte) constructor with hibyte 0 maps each
                    // byte to the char with that low byte and a zero high byte.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                val delta = deltas!![position]
                position++
                index = next
                value = -delta + value
            }
        }
    }
}
