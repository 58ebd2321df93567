/*
 * Builds a ScrollContainer on demand: calling the object runs createContainer, which decodes three
 * strings with decode, interns them, and combines them with a set from SetFactory, a Dependencies
 * value and a ListenerKind. decode mixes the source in char pairs over up to 16 rounds using the
 * four key chars fixed by setKeys. Each half-step and each position advance goes to a method
 * looked up reflectively and cached in DecodeCache.methods, and decodeString builds the advance
 * method's name from encodedBytes. The counter fields persist across calls and steer branch
 * parity, so init must run initEncodedBytes and setKeys before any decode.
 */
package com.nordarex.tsdk.crypto

import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import java.lang.reflect.Method

internal object ContainerFactory85 : () -> ScrollContainer {
    /**
     * Byte table read by decodeString as running deltas; initEncodedBytes sets it to an empty
     * array.
     */
    private var encodedBytes: ByteArray? = null
    private var seed = 0
    private var keyA = '\u0000'
    private var keyB = '\u0000'
    private var keyC = '\u0000'
    private var keyD = '\u0000'
    /**
     * counterA/counterB and stateA/stateB are rolling mod-128 counters whose parity picks a branch
     * in decode, init and invoke.
     */
    private var counterA = 0
    private var counterB = 1
    private var stateA = 0
    private var stateB = 1

    init {
        initEncodedBytes()
        counterA = 0
        counterB = 1
        stateA = 0
        stateB = 1
        setKeys()
        // With stateB reset to 1, check is 94, so stateA becomes 94 and the even result skips the
        // throw.
        val check = stateB + 93
        stateA = check % 128
        if (check % 2 != 0) {
            throw NullPointerException()
        }
    }

    // Decodes pairs of chars through 16 rounds, each half transformed by a reflectively loaded method
    private fun decode(source: String, length: Int, out: Array<Any?>) {
        counterA = (counterB + 79) % 128
        val chars = source.toCharArray()
        val state = Cursor()
        val decoded = CharArray(chars.size)
        state.x = 0
        val block = CharArray(2)
        while (state.x < chars.size) {
            // Branch parity picks the pair layout: odd reads two adjacent chars and runs rounds 0
            // to 15, even starts the rounds at 1.
            val branch = counterA + 79
            counterB = branch % 128
            var position = state.x
            // delta starts at 58224 and drops by 40503 after each round; it is added as an int, so
            // it is not reduced to 16 bits before mixing.
            var delta = 58224
            var round: Int
            if (branch % 2 != 0) {
                block[0] = chars[position]
                position++
                block[1] = chars[position]
                round = 0
            } else {
                block[0] = chars[position]
                block[1] = chars[position shl 1]
                round = 1
            }
            while (round < 16) {
                counterB = (counterA + 103) % 128
                val high = block[1]
                val low = block[0]
                // The low half is mixed as (low + delta) xor ((low shl 4) + a char derived from
                // keyA), then passed with low ushr 5 and keyB to the reflected method that returns
                // the new high char.
                val mixedLow = (low.code + delta) xor
                        ((low.code shl 4) + (keyA.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                val shiftedLow = low.code ushr 5
                val firstKey = keyB
                val newHigh = try {
                    val args = arrayOf<Any?>(high.code, mixedLow, shiftedLow, firstKey.code)
                    // Both half-steps share cache slot 278554171, so whichever path loads the
                    // class first supplies the method for every later round and call.
                    var method = DecodeCache.methods[278554171]
                    if (method == null) {
                        val classId = TextUtils.lastIndexOf("", '0', 0, 0) + 44
                        val maxVolume = AudioTrack.getMaxVolume()
                        val cls = DecodeCache.loadClass(
                            classId,
                            (52894 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            (ViewConfiguration.getScrollBarFadeDuration() shr 16) + 339
                        ) as Class<*>
                        method = cls.getMethod(
                            "", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        DecodeCache.methods[278554171] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps the target's exception in InvocationTargetException;
                    // rethrowing the cause surfaces the target method's own exception.
                    throw e.cause ?: e
                }
                block[1] = newHigh
                val currentLow = block[0]
                // The second half-step mirrors the first: the new high char is mixed with a char
                // derived from keyC and passed with keyD to produce the new low char.
                val mixedHigh = (newHigh.code + delta) xor
                        ((newHigh.code shl 4) + (keyC.code.toLong() xor 0x8c7f1b8cf2d29489UL.toLong()).toInt().toChar().code)
                val shiftedHigh = newHigh.code ushr 5
                val secondKey = keyD
                val newLow = try {
                    val args = arrayOf<Any?>(currentLow.code, mixedHigh, shiftedHigh, secondKey.code)
                    var method = DecodeCache.methods[278554171]
                    if (method == null) {
                        val minVolume = AudioTrack.getMinVolume()
                        val classId = 43 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        val marker = (52893 - (ViewConfiguration.getTouchSlop() shr 8)).toChar()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val cls = DecodeCache.loadClass(
                            classId,
                            marker,
                            (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1) + 338
                        ) as Class<*>
                        method = cls.getMethod(
                            "", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        DecodeCache.methods[278554171] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLow
                delta -= 40503
                round++
            }
            val index = state.x
            // Results land at the same index as the source pair, so decoded keeps the input
            // layout.
            decoded[index] = block[0]
            decoded[index + 1] = block[1]
            // Advances the decode position through a reflectively loaded method
            try {
                val args = arrayOf<Any?>(state, state)
                var method = DecodeCache.methods[575768547]
                if (method == null) {
                    val classId = KeyEvent.keyCodeFromString("") + 39
                    val marker = TextUtils.indexOf("", "", 0, 0).toChar()
                    val scrollFriction = ViewConfiguration.getScrollFriction()
                    val cls = DecodeCache.loadClass(
                        classId,
                        marker,
                        1741 - (if (scrollFriction > 0.0f) 1 else if (scrollFriction == 0.0f) 0 else -1)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // With size 0, decodeString yields a one-char name and does not read
                    // encodedBytes.
                    decodeString(-1, 0, 0, nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    DecodeCache.methods[575768547] = method
                }
                (method as Method).invoke(null, *args)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // String(decoded, 0, length) throws IndexOutOfBoundsException when length exceeds the
        // source size.
        out[0] = String(decoded, 0, length)
    }

    override fun invoke(): ScrollContainer {
        // After init stateA is 94, so the first call sets stateB to 3; createContainer then sets
        // stateA to 84 and check here is 6, which is even, so the container is returned.
        stateB = (stateA + 37) % 128
        val container = createContainer()
        val check = stateB + 3
        stateA = check % 128
        if (check % 2 != 0) {
            // On the odd path the integer division by zero throws ArithmeticException, so the
            // return is never reached.
            val quotient = 39 / 0
            return container
        }
        return container
    }

    fun createContainer(): ScrollContainer {
        // Each decoded length is built from a platform value: here the maximum drawing-cache size
        // shifted right 24 bits, plus 6.
        val nameLength = (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 6
        val nameOut = arrayOfNulls<Any>(1)
        decode("", nameLength, nameOut)
        // Interning makes equal decoded strings share one instance.
        val listenerName = (nameOut[0] as String).intern()
        val typeLength = TextUtils.indexOf("", '0', 0, 0) + 26
        val typeOut = arrayOfNulls<Any>(1)
        decode("", typeLength, typeOut)
        val listenerType = (typeOut[0] as String).intern()
        // The set comes from an empty argument array, two fixed ints and the low 32 bits of the
        // current time in milliseconds.
        val modifications = SetFactory.create(
            arrayOfNulls<Any>(0), -1500058892, 1500058899, System.currentTimeMillis().toInt()
        ) as Set<*>
        val context = Dependencies(TypeCache.noContext, 6)
        val listener = ListenerKind.blindSpot
        val elapsedCpuTime = Process.getElapsedCpuTime()
        // Positive elapsed CPU time gives 252 and zero gives 253.
        val packageLength = 253 - (if (elapsedCpuTime < 0L) -1 else if (elapsedCpuTime == 0L) 0 else 1)
        val packageOut = arrayOfNulls<Any>(1)
        decode("", packageLength, packageOut)
        val packageName = (packageOut[0] as String).intern()
        val container = ScrollContainer(
            first = listenerName,
            second = listenerType,
            keys = modifications,
            dependencies = context,
            mode = listener,
            extra = packageName
        )
        // stateA is advanced from stateB; invoke's next call derives stateB from it for its parity
        // check.
        val check = stateB + 81
        stateA = check % 128
        return container
    }

    private fun setKeys() {
        // keyA and keyC are used only after an xor with a 64-bit constant truncated to a char,
        // while keyB and keyD go to the reflected method unchanged.
        keyB = '\ue5b8'
        keyA = '\u32b1'
        keyC = '\u5084'
        keyD = '\ua445'
    }

    private fun decodeString(start: Int, size: Short, offset: Short, out: Array<Any?>) {
        // For the call decodeString(-1, 0, 0), value is 110, index is 3 and length is 1, so the
        // loop stores one byte and returns before any table read.
        var value = 110 - offset * 4
        var index = start + 4
        val length = size * 4 + 1
        val bytes = encodedBytes
        val result = ByteArray(length)
        var position = -1
        val last = length - 1
        // When encodedBytes is null, the start value is shifted by last; position is already -1.
        if (bytes == null) {
            position = -1
            value = last + value
        }
        while (true) {
            position++
            result[position] = value.toByte()
            if (position == last) {
                // Each byte becomes a char with a zero high byte
                out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                return
            }
            index++
            value = bytes!![index] + value
        }
    }

    private fun initEncodedBytes() {
        // Runs first in init, so the table is set before setKeys and before any decode.
        encodedBytes = byteArrayOf()
        seed = 78
    }
}
