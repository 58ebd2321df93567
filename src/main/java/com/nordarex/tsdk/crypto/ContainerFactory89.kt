/*
 * Builds a ContainerSpec from three strings decoded at runtime, a set returned by
 * SetProvider.dispatch, a standard Dependency with value 4 and ContainerMode.DEFAULT. invoke
 * delegates to createContainer, which calls decodeString once per string. decodeString steps a
 * CipherState through static helper methods that ClassRegistry loads, looks up by names built in
 * decodeName, and caches in ClassRegistry.methodCache under fixed integer keys. The object keeps
 * mutable counters and key fields shared by every call, with no locking, and init must fill
 * encodedBytes and the keys before any decoding runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

/**
 * A singleton usable wherever a () -> ContainerSpec is expected; each invocation constructs a new
 * ContainerSpec.
 */
internal object ContainerFactory89 : Lambda<ContainerSpec>(0), () -> ContainerSpec {
    // 0x92F4E2A0773CBEFE as a signed long
    private const val KEY_MASK = -0x6D0B1D5F88C34102L

    /**
     * Zero until initKeys runs in init; decodeString reads all three key fields for every output
     * char.
     */
    private var keyChar: Char = '\u0000'
    private var keyInt: Int = 0
    private var keyLong: Long = 0L
    /**
     * Set by initEncodedBytes and read by decodeName as the byte source for method names.
     */
    private var encodedBytes: ByteArray? = null
    private var offset: Int = 0
    /**
     * decodeString advances these two by adding constants and keeping the result modulo 128, so
     * they stay in 0..127.
     */
    private var guardA: Int = 0
    private var guardB: Int = 1
    /**
     * Updated the same way by init, invoke and createContainer.
     */
    private var stateA: Int = 0
    private var stateB: Int = 1

    /**
     * initEncodedBytes and initKeys both run here, so the fields decodeString and decodeName read
     * are set before the first decode.
     */
    init {
        initEncodedBytes()
        guardA = 0
        guardB = 1
        stateA = 0
        stateB = 1
        initKeys()
        // With stateB reset to 1, this gives 64, so stateA starts at 64.
        val i = stateB + 63
        stateA = i % 128
        i % 2
    }

    /**
     * Advances stateB before building the container and stateA afterwards; the returned value is
     * always the one createContainer produced.
     */
    override fun invoke(): ContainerSpec {
        val i = stateA + 103
        stateB = i % 128
        i % 2
        val container = createContainer()
        val i2 = stateB + 117
        stateA = i2 % 128
        if (i2 % 2 != 0) {
            // throws ArithmeticException on this path
            val trap = 24 / 0
            return container
        }
        return container
    }

    /**
     * Each decodeString call gets a seed and a mask char computed from platform calls with
     * constant arguments; for example, PointF.length(0, 0) is 0, so the first mask is char 41467.
     */
    fun createContainer(): ContainerSpec {
        val i = ViewConfiguration.getKeyRepeatTimeout() shr 16
        val length = PointF.length(0.0f, 0.0f)
        val c = ((if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 41467).toChar()
        val out = arrayOfNulls<Any>(1)
        decodeString(i, "", "\u0000\u0000\u0000\u0000", "", c, out)
        val firstString = (out[0] as String).intern()
        val red = Color.red(0)
        val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
        val c1 = (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1).toChar()
        val out2 = arrayOfNulls<Any>(1)
        decodeString(red, "", "\u0000\u0000\u0000\u0000", "", c1, out2)
        val secondString = (out2[0] as String).intern()
        val dispatcher = SetProvider
        // Passes an empty argument array, two fixed ints and the current time truncated to Int; a
        // result that is not a Set fails the cast with ClassCastException.
        val set = SetProvider.dispatch(arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependency = Dependency(DependencyKind.STANDARD, 4)
        val mode = ContainerMode.DEFAULT
        val i1 = 1212183175 - TextUtils.indexOf("", "")
        val packedPosition1 = ExpandableListView.getPackedPositionForGroup(0)
        val c2 = ((if (packedPosition1 < 0L) -1 else if (packedPosition1 == 0L) 0 else 1) + 56906).toChar()
        val out3 = arrayOfNulls<Any>(1)
        decodeString(i1, "", "\u0000\u0000\u0000\u0000", "", c2, out3)
        val thirdString = (out3[0] as String).intern()
        // The arguments run in this order: the first decoded string, the second, the set, the
        // dependency, the mode and the third decoded string.
        val container = ContainerSpec(firstString, secondString, set, dependency, mode, thirdString)
        // Called straight after init, stateB is 1, so stateA becomes 56.
        val i2 = stateB + 55
        stateA = i2 % 128
        i2 % 2
        return container
    }

    // Decodes `data` into out[0], using reflectively loaded helpers to step the key state
    private fun decodeString(seed: Int, keySource: String, stateSource: String, data: String, mask: Char, out: Array<Any?>) {
        val i0 = guardB + 69
        guardA = i0 % 128
        if (i0 % 2 != 0) {
            data.toCharArray()
            throw NullPointerException()
        }
        // Each string is turned into a fresh char array; the work below changes only copies, never
        // the caller's strings.
        val dataChars = data.toCharArray()
        val stateChars = stateSource.toCharArray()
        val i1 = guardB + 59
        guardA = i1 % 128
        if (i1 % 2 != 0) {
            keySource.toCharArray()
            throw NullPointerException()
        }
        val keyChars = keySource.toCharArray()
        val i2 = guardB + 97
        guardA = i2 % 128
        i2 % 2
        val state = CipherState()
        val keyLength = keyChars.size
        val keyCopy = CharArray(keyLength)
        val stateLength = stateChars.size
        val stateCopy = CharArray(stateLength)
        System.arraycopy(keyChars, 0, keyCopy, 0, keyLength)
        System.arraycopy(stateChars, 0, stateCopy, 0, stateLength)
        // Because keyCopy[0] and stateCopy[2] are written here, keySource needs at least one char
        // and stateSource at least three.
        keyCopy[0] = (keyCopy[0].code xor mask.code).toChar()
        // The seed contributes only its low 16 bits, added to the third state char.
        stateCopy[2] = (stateCopy[2].code + seed.toChar().code).toChar()
        val dataLength = dataChars.size
        val result = CharArray(dataLength)
        state.index = 0
        val i3 = guardB + 1
        guardA = i3 % 128
        i3 % 2
        // Each pass makes one output char: read two indices from the state, step the state, mix in
        // a new state char, write back into both copies, then XOR with the data char.
        while (state.index < dataLength) {
            // Each helper Method is looked up once per cache key; later passes reuse the cached
            // Method and skip loadClass and decodeName.
            val methodCache = ClassRegistry.methodCache
            val stateIndex: Int = try {
                var indexMethod = methodCache[353130590]
                if (indexMethod == null) {
                    val cls = ClassRegistry.loadClass(53 - View.MeasureSpec.makeMeasureSpec(0, 0),
                            View.combineMeasuredStates(0, 0).toChar(),
                            1052 - TextUtils.lastIndexOf("", '0')) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), (zero.toInt() or 0x35).toByte(), zero.toInt(), nameOut)
                    indexMethod = cls.getMethod(nameOut[0] as String, Any::class.java)
                    methodCache[353130590] = indexMethod
                }
                (indexMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException, so the
                // cause is rethrown to surface the helper's own exception.
                throw e.cause ?: e
            }
            val keyIndex: Int = try {
                var keyIndexMethod = methodCache[-691465544]
                if (keyIndexMethod == null) {
                    val cls = ClassRegistry.loadClass(52 - View.resolveSize(0, 0),
                            (31653 - TextUtils.indexOf("", '0')).toChar(),
                            Color.blue(0) + 2113) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), (zero.toInt() or 0x34).toByte(), zero.toInt(), nameOut)
                    keyIndexMethod = cls.getMethod(nameOut[0] as String, Any::class.java)
                    methodCache[-691465544] = keyIndexMethod
                }
                (keyIndexMethod as Method).invoke(null, state) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // The modulo 4 cycles through the first four key chars, so keyCopy needs at least four
            // chars; for example, index 5 reads keyCopy[1].
            val keyTerm = keyCopy[state.index % 4].code * 32718
            // stateIndex comes from the helper and must lie within stateCopy, or this read throws
            // ArrayIndexOutOfBoundsException.
            val stateChar = stateCopy[stateIndex]
            try {
                var stepMethod = methodCache[-661413683]
                if (stepMethod == null) {
                    val start = 40 - TextUtils.indexOf("", "", 0, 0)
                    val minVolume = AudioTrack.getMinVolume()
                    val complexValue = TypedValue.complexToFloat(0)
                    val cls = ClassRegistry.loadClass(start,
                            (46272 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)).toChar(),
                            (if (complexValue > 0.0f) 1 else if (complexValue == 0.0f) 0 else -1) + 1700) as Class<*>
                    val zero: Byte = 0
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), zero, zero.toInt(), nameOut)
                    val name = nameOut[0] as String
                    // The step helper is static (invoked with a null receiver) and takes the state
                    // object plus two ints.
                    stepMethod = cls.getMethod(name, Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methodCache[-661413683] = stepMethod
                }
                (stepMethod as Method).invoke(null, state, keyTerm, stateChar.code)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val swapTerm = keyCopy[keyIndex].code * 32718
            // This is read again after the step call, so any change to stateCopy is picked up; the
            // same slot was read before the step.
            val stateCharAfter = stateCopy[stateIndex]
            val newStateChar: Char = try {
                var mixMethod = methodCache[902311227]
                if (mixMethod == null) {
                    val cls = ClassRegistry.loadClass(49 - ((Process.getThreadPriority(0) + 20) shr 6),
                            (-16777216 - Color.rgb(0, 0, 0)).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 2983) as Class<*>
                    val zero: Byte = 0
                    val one = (zero + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(zero.toInt(), one, (one - 1).toByte().toInt(), nameOut)
                    val name = nameOut[0] as String
                    mixMethod = cls.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    methodCache[902311227] = mixMethod
                }
                (mixMethod as Method).invoke(null, swapTerm, stateCharAfter.code) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            // Both copies are updated at keyIndex, so later passes see the mixed values.
            stateCopy[keyIndex] = newStateChar
            keyCopy[keyIndex] = state.value
            val current = state.value
            val index = state.index
            // The XOR combines the state value, the data char and the three masked key fields; the
            // int and char terms are truncated first, and the final toChar keeps only the low 16
            // bits.
            result[index] = ((current.code xor dataChars[index].code).toLong() xor
                    (keyLong xor KEY_MASK) xor
                    (keyInt.toLong() xor KEY_MASK).toInt().toLong() xor
                    (keyChar.code.toLong() xor KEY_MASK).toInt().toChar().code.toLong()).toInt().toChar()
            // The index advances only after result[index] is written, so each data char maps to
            // the output slot at the same position.
            state.index = index + 1
        }
        // The whole result array becomes out[0], one output char per data char.
        out[0] = String(result)
    }

    /**
     * Sets the three key fields that decodeString combines with KEY_MASK for every output char.
     */
    private fun initKeys() {
        keyChar = '\uBEFE'
        keyLong = -7857406271031558402L
        keyInt = -1260844169
    }

    // Builds a method name from encodedBytes; each byte maps to the char with the same low 8 bits
    private fun decodeName(start: Int, base: Byte, length: Int, out: Array<Any?>) {
        // A length of 0 gives size 1, so exactly one char is produced; in that case the loop
        // returns before it reads encodedBytes.
        val size = 1 - length * 4
        val bytes = encodedBytes
        // The first output byte is base plus 66; each later byte subtracts the next encodedBytes
        // entry from the running value.
        var value: Int = base + 66
        // index starts one past 3 - start * 4 on the first read, because it is incremented at the
        // top of the loop.
        var index = 3 - start * 4
        val arr = ByteArray(size)
        var position = -1
        val maxIndex = size - 1
        if (bytes == null) {
            // With a null array, the starting value is lowered by maxIndex; for a one-char name,
            // maxIndex is 0 and the value is unchanged.
            value += -maxIndex
            position = -1
        }
        while (true) {
            index++
            position++
            arr[position] = value.toByte()
            if (position == maxIndex) {
                out[0] = String(arr, Charsets.ISO_8859_1)
                return
            }
            value += -bytes!![index]
        }
    }

    private fun initEncodedBytes() {
        // Runs first in init, leaving encodedBytes empty and offset at 36.
        encodedBytes = byteArrayOf()
        offset = 36
    }
}
