package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.PropertyReference1Impl
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KProperty

class StringDecoder22 : BaseDecoder(Registry.decoderEntry().descriptor()) {

    private val stateDelegate: EnumPropertyDelegate<DecoderState> = EnumPropertyDelegate(
        0, 7, 0,
        DecoderState.dispatch(
            arrayOf<Any?>(), 1975996896, -1975996896, System.currentTimeMillis().toInt()
        ) as DecoderAdapter
    )

    val state: DecoderState
        get() {
            val before = stateB + 111
            stateA = before % 128
            val value = EnumPropertyDelegate.dispatch(
                arrayOf<Any?>(stateDelegate, this, delegatedProperties[0]),
                -954497719, 954497720, System.identityHashCode(stateDelegate)
            ) as DecoderState
            val after = stateA + 87
            stateB = after % 128
            return value
        }

    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private const val XOR_KEY = -0x0f5bba5cfbb5f587L

        private var keyBytes: ByteArray? = null
        private var keySeed = 0
        private var callCounter = 0
        private var keyB = 0
        private var encodedData: ByteArray? = null
        private var shortData: ShortArray? = null
        private var keyA = 0
        private var decodeCounterA = 0
        private var decodeCounterB = 0
        private var stateA = 0
        private var stateB = 0
        private val delegatedProperties: Array<KProperty<*>>

        init {
            keySeed = 0
            initTable()
            decodeCounterA = 0
            decodeCounterB = 1
            stateA = 0
            stateB = 1
            initKeys()

            // Property name of the delegated state
            val nameMask = (-1 - KeyEvent.getModifierMetaStateMask().toByte()).toByte()
            val nameLengthKey = -118 - KeyEvent.normalizeMetaState(0)
            val nameDecodeKey = 1552639396 + (ViewConfiguration.getTapTimeout() shr 16)
            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
            val nameStart = 2108764270 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
            val nameShift = (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toShort()
            val nameOut = arrayOfNulls<Any>(1)
            decodeString(nameMask, nameLengthKey, nameDecodeKey, nameStart, nameShift, nameOut)
            val name = (nameOut[0] as String).intern()

            // Getter signature of the delegated state
            val signatureMask = View.resolveSizeAndState(0, 0, 0).toByte()
            val signatureLengthKey = (ViewConfiguration.getFadingEdgeLength() shr 16) - 118
            val signatureDecodeKey = 1552639383 - (Process.myTid() shr 22)
            val signatureStart = 2108764285 + KeyEvent.keyCodeFromString("")
            val signatureShift = Color.red(0).toShort()
            val signatureOut = arrayOfNulls<Any>(1)
            decodeString(signatureMask, signatureLengthKey, signatureDecodeKey, signatureStart, signatureShift, signatureOut)
            val signature = (signatureOut[0] as String).intern()

            delegatedProperties = arrayOf<KProperty<*>>(
                Reflection.property1(PropertyReference1Impl(StringDecoder22::class.java, name, signature, 0))
            )
            val next = stateA + 51
            stateB = next % 128
        }

        private fun decodeString(
            mask: Byte,
            lengthKey: Int,
            decodeKey: Int,
            startIndex: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            val state = DecodeState()
            val result = StringBuilder()
            var length = getKeyValue(lengthKey, callCounter)
            // -1 means the length itself is stored in the encoded data
            val isMarker = length == -1
            if (isMarker) {
                var data = encodedData
                if (data != null) {
                    val size = data.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = decodeByte(data[index].toInt())
                    }
                    data = decoded
                }
                if (data != null) {
                    val next = decodeCounterB + 27
                    decodeCounterA = next % 128
                    val high: Byte
                    val offset: Long
                    if (next % 2 != 0) {
                        val source = encodedData
                        val position = getKeyValue(startIndex, keyA)
                        high = (source!![position] % -1106683041972352391L).toInt().toByte()
                        offset = callCounter + -1106683041972352391L
                    } else {
                        val source = encodedData
                        val position = getKeyValue(startIndex, keyA)
                        high = (source!![position].toLong() xor XOR_KEY).toInt().toByte()
                        offset = callCounter.toLong() xor XOR_KEY
                    }
                    length = (high + offset.toInt()).toByte().toInt()
                } else {
                    val position = startIndex + (keyA.toLong() xor XOR_KEY).toInt()
                    val raw = (shortData!![position].toLong() xor XOR_KEY).toInt().toShort()
                    length = (raw + (callCounter.toLong() xor XOR_KEY).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                val firstIndex = startIndex + length - 2 + (keyA.toLong() xor XOR_KEY).toInt()
                val extra: Int
                if (isMarker) {
                    val next = decodeCounterA + 35
                    decodeCounterB = next % 128
                    extra = if (next % 2 != 0) 1 else 0
                } else {
                    extra = 0
                }
                state.index = firstIndex + extra
                val target = findMatchingIndex(state, decodeKey, keyB, result)
                target.append(state.currentChar)
                state.previousChar = state.currentChar
                var data = encodedData
                if (data != null) {
                    val size = data.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (data[index].toLong() xor XOR_KEY).toInt().toByte()
                    }
                    val next = decodeCounterA + 65
                    decodeCounterB = next % 128
                    data = decoded
                }
                val hasBytes: Boolean
                if (data != null) {
                    val next = decodeCounterB + 21
                    decodeCounterA = next % 128
                    hasBytes = true
                } else {
                    hasBytes = false
                }
                state.counter = 1
                while (state.counter < length) {
                    if (hasBytes) {
                        val value = (encodedData!![state.index--].toLong() xor XOR_KEY).toInt().toByte()
                        state.currentChar = (
                            state.previousChar.code + ((value + shift).toByte().toInt() xor mask.toInt())
                        ).toChar()
                        val next = decodeCounterB + 13
                        decodeCounterA = next % 128
                    } else {
                        val value = (shortData!![state.index--].toLong() xor XOR_KEY).toInt().toShort()
                        state.currentChar = (
                            state.previousChar.code + ((value + shift).toShort().toInt() xor mask.toInt())
                        ).toChar()
                    }
                    result.append(state.currentChar)
                    state.previousChar = state.currentChar
                    state.counter++
                }
            }
            out[0] = result.toString()
            return
        }

        private fun getKeyValue(value: Int, key: Int): Int {
            try {
                val method = ReflectionCache.cache.getOrPut(1450409688) {
                    val owner = ReflectionCache.findClass(
                        67 - Color.green(0),
                        (View.MeasureSpec.getSize(0) + 38944).toChar(),
                        829 - (ViewConfiguration.getKeyRepeatDelay() shr 16)
                    ) as Class<*>
                    val seed: Byte = 0
                    val offset = (seed - 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(seed.toInt(), offset.toShort(), (offset + 1).toByte().toShort(), nameOut)
                    owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                } as Method
                return method.invoke(null, value, key) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun decodeByte(value: Int): Byte {
            try {
                val method = ReflectionCache.cache.getOrPut(41066018) {
                    val convertedDegrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                    val owner = ReflectionCache.findClass(
                        TextUtils.indexOf("", "", 0, 0) + 27,
                        ((if (convertedDegrees > 0.0) 1 else if (convertedDegrees == 0.0) 0 else -1) + 52538).toChar(),
                        ((Process.getThreadPriority(0) + 20) shr 6) + 2165
                    ) as Class<*>
                    val seed = (keySeed and 1).toByte()
                    val offset = (-seed).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    buildString(seed.toInt(), offset.toShort(), (offset + 1).toByte().toShort(), nameOut)
                    owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                } as Method
                return method.invoke(null, value) as Byte
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        private fun findMatchingIndex(
            state: DecodeState,
            decodeKey: Int,
            key: Int,
            result: StringBuilder
        ): StringBuilder {
            try {
                val method = ReflectionCache.cache.getOrPut(1865008631) {
                    val owner = ReflectionCache.findClass(
                        41 - View.resolveSizeAndState(0, 0, 0),
                        (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                        181 - Process.getGidForName("")
                    ) as Class<*>
                    owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                } as Method
                return method.invoke(null, state, decodeKey, key, result) as StringBuilder
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        internal fun initKeys() {
            keyA = -2046507541
            callCounter = 71961100
            keyB = -1489071959
            encodedData = byteArrayOf()
        }

        private fun buildString(seed: Int, offset: Short, length: Short, out: Array<Any?>) {
            val shortValue = offset + 4
            var intValue = seed * 3 + 102
            val shiftedLength = length * 3 + 1
            val keys = keyBytes
            val array = ByteArray(shiftedLength)
            var position = 0
            var shifted = shortValue
            if (keys == null) intValue += shifted
            while (true) {
                val ba = array
                val counter = position + 1
                ba[position] = intValue.toByte()
                shifted++
                if (counter == shiftedLength) {
                    // Each byte becomes one char with a zero high byte
                    os0(out, array)
                    return
                }
                intValue += keys!![shifted]
                position = counter
            }
        }

        private fun os0(out: Array<Any?>, array: ByteArray) {
            out[0] = String(CharArray(array.size) { (array[it].toInt() and 0xff).toChar() })
        }

        internal fun initTable() {
            keyBytes = byteArrayOf()
            keySeed = 135
        }
    }
}
