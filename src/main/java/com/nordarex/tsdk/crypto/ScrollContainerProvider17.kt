/*
 * Builds a ScrollContainer each time the object is called as a function, from three strings
 * rebuilt at runtime, a set from ValueSets.select, a default Preference and Level.DEFAULT. The
 * strings come from decodeString, which reaches helper methods through ReflectionCache and stores
 * each resolved Method under a fixed integer key, so later calls skip the class and method lookup.
 * The names for those lookups come from decodeName. The initializer must run initNameData and
 * initKeys before any decoding, because both decoders read the keys and arrays those two set. The
 * counter pairs hold values mod 128, and callState picks the branches taken in init and invoke.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * As a Kotlin object it has one instance per process. Every field below is one shared state that
 * all callers of invoke and create read and overwrite.
 */
internal object ScrollContainerProvider17 : () -> ScrollContainer {

    // Same bits as 0xf0a445a3044a0a79
    private const val KEY = -0x0f5bba5cfbb5f587L

    /**
     * Source bytes for decodeName, each added to the running byte value. initNameData sets it.
     */
    private var nameData: ByteArray? = null
    /**
     * Only nameKey and 5 is used, as the seed for decodeName when resolving the two-int helper.
     */
    private var nameKey = 0
    /**
     * Paired with lengthSeed in the reflective length call. When the length comes from stored
     * data, it is also XORed with KEY and added to the stored byte or short.
     */
    private var lengthKey = 0
    private var charKey = 0
    /**
     * Never assigned here, so it stays null; decodeString reads it only when byteData is null.
     */
    private var shortData: ShortArray? = null
    private var byteData: ByteArray? = null
    private var indexKey = 0
    /**
     * stepCounter and stepState are rewritten mod 128 during decoding. stepState is read only at
     * the 85-step update in decodeString.
     */
    private var stepCounter = 0
    private var stepState = 0
    /**
     * callState picks the branch in init and invoke; callCounter receives the new value mod 128.
     */
    private var callCounter = 0
    private var callState = 0

    /**
     * nameData and the keys must be set before any decoding runs. Trace: callCounter 0 plus 7
     * gives 7, so callState is 7 and the odd parity skips the throw.
     */
    init {
        nameKey = 0
        initNameData()
        stepCounter = 0
        stepState = 1
        callCounter = 0
        callState = 1
        initKeys()
        val counter = callCounter + 7
        callState = counter % 128
        if (counter % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * The result goes into out[0]. A reflective call on lengthSeed and lengthKey gives the length,
     * and a result of -1 means the length is read from stored data instead. Each later char is the
     * previous char plus a stored value adjusted by shift and xorKey. The loop walks the data
     * backwards from state.index. A non-positive length yields an empty string.
     */
    private fun decodeString(xorKey: Byte, lengthSeed: Int, charSeed: Int, startIndex: Int, shift: Short, out: Array<Any?>) {
        val state = DecoderState()
        val builder = StringBuilder()
        val currentLengthKey = lengthKey
        var length: Int
        try {
            val args = arrayOfNulls<Any>(2)
            args[1] = currentLengthKey
            args[0] = lengthSeed
            val methods = ReflectionCache.methods
            // The same cache key is used for the position lookup further down, so both calls share
            // one resolved two-int Method once either has run.
            var method = methods[1450409688]
            if (method == null) {
                val cls = ReflectionCache.loadClass(
                    (ViewConfiguration.getJumpTapTimeout() shr 16) + 67,
                    ((ViewConfiguration.getScrollBarSize() shr 8) + 38944).toChar(),
                    829 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
                ) as Class<*>
                // With nameKey 83, nameSeed is 83 and 5, which is 1, and nameLength is 0. So
                // decodeName computes size 1 and returns a one-character name without reading
                // nameData.
                val nameSeed = (nameKey and 5).toByte()
                val nameLength = (nameSeed - 1).toByte()
                val nameOut = arrayOfNulls<Any>(1)
                decodeName(nameSeed, nameLength.toShort(), nameLength.toShort(), nameOut)
                val name = nameOut[0] as String
                method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                methods[1450409688] = method
            }
            length = (method as Method).invoke(null, *args) as Int
        } catch (e: Throwable) {
            // Reflective failures surface as their underlying cause
            throw e.cause ?: e
        }
        // True only when the helper reports -1. Later it adds 1 to the starting index.
        val fromData = length == -1
        if (fromData) {
            var data = byteData
            if (data != null) {
                val size = data.size
                val decoded = ByteArray(size)
                // Each stored byte goes through a one-int reflective helper. The results fill a
                // local copy only, and the byteData field is left unchanged.
                for (index in 0 until size) {
                    val value = data[index]
                    val decodedByte: Byte
                    try {
                        val args = arrayOf<Any?>(value.toInt())
                        val methods = ReflectionCache.methods
                        var method = methods[41066018]
                        if (method == null) {
                            val classSeed = Drawable.resolveOpacity(0, 0) + 27
                            val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                            val uptimeMillis = SystemClock.uptimeMillis()
                            val cls = ReflectionCache.loadClass(
                                classSeed,
                                ((if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 52537).toChar(),
                                2166 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1)
                            ) as Class<*>
                            // Seed 0 gives size 1 in decodeName, so the name is one character long
                            // and nameData is not read.
                            val nameSeed: Byte = 0
                            val nameLength = nameSeed
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameSeed, nameLength.toShort(), nameLength.toShort(), nameOut)
                            method = cls.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                            methods[41066018] = method
                        }
                        decodedByte = (method as Method).invoke(null, *args) as Byte
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = decodedByte
                }
                data = decoded
            }
            if (data != null) {
                // The position indexes the field's own bytes, not the transformed copy held in
                // data.
                val rawData = byteData
                val currentIndexKey = indexKey
                val position: Int
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = currentIndexKey
                    args[0] = startIndex
                    val methods = ReflectionCache.methods
                    var method = methods[1450409688]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            Process.getGidForName("") + 68,
                            (38943 - TextUtils.indexOf("", '0', 0)).toChar(),
                            829 - (ViewConfiguration.getScrollBarSize() shr 8)
                        ) as Class<*>
                        val nameSeed = (nameKey and 5).toByte()
                        val nameLength = (nameSeed - 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(nameSeed, nameLength.toShort(), nameLength.toShort(), nameOut)
                        val name = nameOut[0] as String
                        method = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        methods[1450409688] = method
                    }
                    position = (method as Method).invoke(null, *args) as Int
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // The stored byte is XORed with KEY's low byte, lengthKey XOR KEY is added, and
                // the sum is narrowed to Byte. So this length lies in -128..127.
                length = ((rawData!![position].toLong() xor KEY).toInt().toByte()
                        + (lengthKey.toLong() xor KEY).toInt()).toByte().toInt()
            } else {
                // The shortData index is startIndex shifted by indexKey XOR KEY. The sum is
                // narrowed to Short.
                length = ((shortData!![startIndex + (indexKey.toLong() xor KEY).toInt()].toLong() xor KEY).toInt().toShort()
                        + (lengthKey.toLong() xor KEY).toInt()).toShort().toInt()
            }
        }
        if (length > 0) {
            val step = stepCounter + 101
            stepState = step % 128
            val stepParity = step % 2
            // The index starts at the last element of the run, since the loop reads downward. When
            // the length came from data, it moves one further to step past the stored length
            // entry.
            state.index = startIndex + length - 2 + (indexKey.toLong() xor KEY).toInt() + (if (fromData) 1 else 0)
            val currentCharKey = charKey
            val result: Any?
            try {
                val args = arrayOfNulls<Any>(4)
                args[3] = builder
                args[2] = currentCharKey
                args[1] = charSeed
                args[0] = state
                val methods = ReflectionCache.methods
                // This helper receives state, charSeed, charKey and builder in that order. Its
                // return is used as a StringBuilder, and state.current is appended, so the helper
                // is expected to set the first character in state.
                var method = methods[1865008631]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        KeyEvent.normalizeMetaState(0) + 41,
                        TextUtils.getTrimmedLength("").toChar(),
                        ((Process.getThreadPriority(0) + 20) shr 6) + 182
                    ) as Class<*>
                    method = cls.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    methods[1865008631] = method
                }
                result = (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            // The XORed copy serves only to test that byteData exists. The loop below reads the
            // byteData field again and applies KEY to each element itself.
            var data = byteData
            if (data != null) {
                val size = data.size
                val decoded = ByteArray(size)
                for (index in 0 until size) {
                    decoded[index] = (data[index].toLong() xor KEY).toInt().toByte()
                }
                val nextStep = stepCounter + 103
                stepState = nextStep % 128
                val nextParity = nextStep % 2
                data = decoded
            }
            val fromBytes: Boolean
            if (data != null) {
                val nextStep = stepState + 85
                stepCounter = nextStep % 128
                val nextParity = nextStep % 2
                fromBytes = true
            } else {
                fromBytes = false
            }
            // The first char is already appended, so the loop adds length minus 1 more. Example:
            // previous code 65 plus ((value + shift) XOR xorKey) = 3 gives code 68. toChar keeps
            // only 16 bits of the sum.
            state.count = 1
            while (state.count < length) {
                if (fromBytes) {
                    val value = (byteData!![state.index--].toLong() xor KEY).toInt().toByte()
                    state.current = (state.previous.code + ((value + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                } else {
                    val value = (shortData!![state.index--].toLong() xor KEY).toInt().toShort()
                    state.current = (state.previous.code + ((value + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.count++
            }
        }
        // Reached for every length. When length is zero or less, nothing was appended and the
        // result is empty.
        out[0] = builder.toString()
    }

    /**
     * Trace after init: callState is 7, so 7 + 61 = 68 is even and create runs. create leaves
     * callState at 7, so 7 + 23 = 30 is even and the container is returned. The odd-parity paths
     * call create and then throw NullPointerException.
     */
    override operator fun invoke(): ScrollContainer {
        val counter = callState + 61
        callCounter = counter % 128
        val parity = counter % 2
        if (parity == 0) {
            val container = create()
            val next = callState + 23
            callCounter = next % 128
            if (next % 2 == 0) {
                return container
            }
            throw NullPointerException()
        }
        create()
        throw NullPointerException()
    }

    /**
     * Runs decodeString three times. Each argument is a large fixed number offset by a platform
     * call made on zero or empty input. Each decoded string is interned before use.
     */
    fun create(): ScrollContainer {
        val firstMask = Color.argb(0, 0, 0, 0).toByte()
        val firstLength = 1374458193 - View.resolveSize(0, 0)
        val firstChar = View.MeasureSpec.getMode(0) + 2087769136
        val minVolume = AudioTrack.getMinVolume()
        val firstIndex = 899716413 + (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
        val minVolumeAgain = AudioTrack.getMinVolume()
        val firstShift = (112 - (if (minVolumeAgain > 0.0f) 1 else if (minVolumeAgain == 0.0f) 0 else -1)).toShort()
        val firstOut = arrayOfNulls<Any>(1)
        decodeString(firstMask, firstLength, firstChar, firstIndex, firstShift, firstOut)
        val first = (firstOut[0] as String).intern()
        val secondMask = (-1 - TextUtils.indexOf("", '0', 0, 0)).toByte()
        val secondLength = 1374458214 - Color.blue(0)
        val secondChar = 2087769167 - Color.alpha(0)
        val secondIndex = MotionEvent.axisFromString("") + 899716415
        val secondShift = (4 - TextUtils.indexOf("", "", 0, 0)).toShort()
        val secondOut = arrayOfNulls<Any>(1)
        decodeString(secondMask, secondLength, secondChar, secondIndex, secondShift, secondOut)
        val second = (secondOut[0] as String).intern()
        // The last argument changes with the wall clock on every call.
        val set = ValueSets.select(arrayOf(), 726754374, -726754361, System.currentTimeMillis().toInt()) as Set<*>
        val preference = Preference(Category.DEFAULT, 0, 19)
        val level = Level.DEFAULT
        val thirdMask = (Color.rgb(0, 0, 0) + 16777216).toByte()
        val thirdLength = 1374458335 - TextUtils.getCapsMode("", 0, 0)
        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
        val thirdChar = (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 2087769150
        val elapsedCpuTime = Process.getElapsedCpuTime()
        val thirdIndex = (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1) + 899716435
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val thirdShift = ((if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 91).toShort()
        val thirdOut = arrayOfNulls<Any>(1)
        decodeString(thirdMask, thirdLength, thirdChar, thirdIndex, thirdShift, thirdOut)
        val third = (thirdOut[0] as String).intern()
        // The arguments must keep this order: first, second, set, preference, level, third.
        val container = ScrollContainer(first, second, set, preference, level, third)
        // Only callCounter is updated. callState, which invoke reads, is not changed.
        val counter = callState + 63
        callCounter = counter % 128
        val parity = counter % 2
        return container
    }

    /**
     * It sets byteData to a non-null empty array, so decodeString takes the byte-array branches
     * and not the shortData ones.
     */
    @JvmStatic
    fun initKeys() {
        indexKey = -837459782
        lengthKey = -1436982072
        charKey = -2017122692
        byteData = byteArrayOf()
    }

    /**
     * The first byte is 105 - seed * 3, and each later byte adds nameData[offset] after offset is
     * incremented. The name has 1 - lengthSeed * 2 bytes, and reading starts at 3 - offsetSeed * 4
     * plus one. If nameData is null, the first byte becomes size + offset instead.
     */
    private fun decodeName(seed: Byte, lengthSeed: Short, offsetSeed: Short, out: Array<Any?>) {
        var value = 105 - seed * 3
        val data = nameData
        var offset = 3 - offsetSeed * 4
        val size = 1 - lengthSeed * 2
        val bytes = ByteArray(size)
        var index: Int
        if (data == null) {
            value = size + offset
            index = 0
        } else {
            index = 0
        }
        while (true) {
            val next = index + 1
            bytes[index] = value.toByte()
            if (next == size) {
                // Each byte maps to the char with the same low eight bits
                out[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            offset++
            val current = data!![offset]
            index = next
            value = current + value
        }
    }

    /**
     * nameKey 83 only matters through 83 and 5, which is 1, in decodeString's name lookups.
     */
    @JvmStatic
    fun initNameData() {
        nameData = byteArrayOf()
        nameKey = 83
    }
}
