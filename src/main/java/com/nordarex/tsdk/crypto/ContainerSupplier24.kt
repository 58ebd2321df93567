/*
 * Builds a ScrollContainer each time the object is invoked. createContainer decodes a name, a
 * title and a label through decryptString, takes a set from SetDispatcher, and combines them with
 * a default ContainerAnimation and ScrollMode. decryptString runs a 16-round cipher over pairs of
 * chars; its half-round steps and its cursor advance come from methods that are loaded by
 * reflection and cached under fixed ids in ReflectionCache. The init block must run initKeyBytes
 * and initKeys before any decoding, because the rounds read the four key chars and decodeBytes
 * reads keyBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Implements a function type, so calling the object as a function returns a container through
 * invoke.
 */
internal object ContainerSupplier24 : () -> ScrollContainer {

    /**
     * Only decodeBytes reads this; whether it is null changes the start position and the first
     * byte that decodeBytes produces.
     */
    private var keyBytes: ByteArray? = null
    private var keyLength = 0

    /**
     * Set by initKeys; yKey and dividerKey pass through k before mixing, while focusKey and
     * tintKey go unchanged to the reflective round methods.
     */
    private var focusKey = '\u0000'
    private var yKey = '\u0000'
    private var dividerKey = '\u0000'
    private var tintKey = '\u0000'

    /**
     * These counters are rewritten modulo 128 throughout; callCounter stays 0 after init, so every
     * value derived from it is fixed.
     */
    private var base = 0
    private var step = 0
    private var callCounter = 0
    private var callParity = 0

    init {
        initKeyBytes()
        base = 0
        step = 1
        callCounter = 0
        callParity = 1
        initKeys()

        // With callCounter at 0, callParity ends as 125.
        val value = callCounter + 125
        callParity = value % 128
    }

    // Low 16 bits of the key char xor-ed with the fixed mask.
    private fun k(key: Char): Int = ((key.code.toLong() xor 0x8C7F1B8CF2D29489uL.toLong()).toInt()).toChar().code

    override fun invoke(): ScrollContainer {
        // With callCounter at 0, value is 93, which is odd, so the branch returns the container.
        callParity = (callCounter + 29) % 128
        val container = createContainer()
        val value = callCounter + 93
        callParity = value % 128
        if (value % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }

    // Decodes the input two chars at a time over 16 rounds; each half-round
    // is computed by a reflectively loaded method, and the cursor is advanced
    // by another reflectively loaded method.
    private fun decryptString(encrypted: String?, i: Int, out: Array<Any?>) {
        step = (base + 115) % 128
        val input: CharArray?
        if (encrypted != null) {
            val value = base + 125
            step = value % 128
            if (value % 2 == 0) {
                encrypted.toCharArray()
                throw NullPointerException()
            }
            input = encrypted.toCharArray()
        } else {
            input = null
        }
        // A null input fails here with a NullPointerException.
        val source = input!!
        val cursor = DecodeCursor()
        val chars = CharArray(source.size)
        // Only the reflective call at the end of each pass changes position, and the loop depends
        // on that call to finish.
        cursor.position = 0
        val pair = CharArray(2)
        val intType = Int::class.javaPrimitiveType
        while (cursor.position < source.size) {
            val position = cursor.position
            step = (base + 43) % 128
            pair[0] = source[position]
            pair[1] = source[position + 1]
            step = (base + 57) % 128
            // The key starts at 0xE378 and drops by 0x9E37 after each round, so the first two
            // rounds use 58232 and 17729, and later rounds go negative.
            var key = 0xE378
            var inc = 0
            while (inc < 16) {
                base = (step + 103) % 128
                val second = pair[1]
                val first = pair[0]
                val firstMixed = (first.code + key) xor ((first.code shl 4) + k(yKey))
                val firstShifted = first.code ushr 5
                val focus = focusKey
                // pair[1] is replaced first, and its new value feeds the second half-round through
                // secondMixed.
                val secondResult = try {
                    val cache = ReflectionCache.methodCache
                    // Both half-rounds use cache id 278554171, so the lookup at 117 reuses
                    // whichever method was loaded first.
                    var method = cache[278554171]
                    if (method == null) {
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        val type = ReflectionCache.loadClass(
                            Color.argb(0, 0, 0, 0) + 43,
                            (TextUtils.indexOf("", '0') + 52894).toChar(),
                            340 - cpuTime.compareTo(0L)
                        ) as Class<*>
                        method = type.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, second.code, firstMixed, firstShifted, focus.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps thrown exceptions, so the cause is rethrown to show
                    // callers the original error.
                    throw e.cause ?: e
                }
                pair[1] = secondResult
                val current = pair[0]
                val secondMixed = (secondResult.code + key) xor ((secondResult.code shl 4) + k(dividerKey))
                val secondShifted = secondResult.code ushr 5
                val tint = tintKey
                val firstResult = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache[278554171]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            43 - (android.os.Process.myTid() shr 22),
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 52893).toChar(),
                            339 - KeyEvent.normalizeMetaState(0)
                        ) as Class<*>
                        method = type.getMethod("", intType, intType, intType, intType)
                        cache[278554171] = method
                    }
                    (method as Method).invoke(null, current.code, secondMixed, secondShifted, tint.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = firstResult
                key -= 0x9E37
                inc++
            }
            val index = cursor.position
            // The decoded pair goes back to the slots it was read from before the cursor moves.
            chars[index] = pair[0]
            chars[index + 1] = pair[1]
            try {
                val cache = ReflectionCache.methodCache
                var method = cache[575768547]
                if (method == null) {
                    val realtimeNanos = SystemClock.elapsedRealtimeNanos()
                    val realtime = SystemClock.elapsedRealtime()
                    val type = ReflectionCache.loadClass(
                        realtimeNanos.compareTo(0L) + 38,
                        (1 - realtime.compareTo(0L)).toChar(),
                        1739 - ExpandableListView.getPackedPositionChild(0L)
                    ) as Class<*>
                    val nameOut = arrayOfNulls<Any>(1)
                    // With all-zero arguments, count is 1 and the accumulator is 110, so one byte
                    // is written and keyBytes is never indexed.
                    decodeBytes(0, 0, 0, nameOut)
                    method = type.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    cache[575768547] = method
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first i decoded chars become the result.
        out[0] = String(chars, 0, i)
    }

    internal fun initKeys() {
        focusKey = '\u7e03'
        yKey = '\u8210'
        dividerKey = '\u834e'
        tintKey = '\ucb0b'
    }

    // Builds a string from a running byte value that is decremented by the key bytes.
    private fun decodeBytes(envelope: Byte, key: Int, iv: Int, out: Array<Any?>) {
        // The key index starts at iv * 3 + 4, and count = key * 2 + 1 is odd and at least 1 for
        // any key of 0 or more.
        var keyPosition = iv * 3 + 4
        var accumulator = envelope * 4 + 110
        val count = key * 2 + 1
        val keyBytes = keyBytes
        val buffer = ByteArray(count)
        var offset = 0

        // For a null array, the start moves one place and the first byte drops by count; keyBytes
        // is only dereferenced when count is above 1.
        if (keyBytes == null) {
            keyPosition++
            accumulator += -count
        }

        while (true) {
            val next = offset + 1
            buffer[offset] = accumulator.toByte()
            if (next == count) {
                out[0] = String(buffer, Charsets.ISO_8859_1)
                return
            }
            // Each later byte is the previous one minus the next key byte, taken as a signed
            // value.
            val value = keyBytes!![keyPosition]
            keyPosition++
            accumulator += -value
            offset = next
        }
    }

    internal fun initKeyBytes() {
        // The array is empty but not null, so decodeBytes takes the non-null path.
        keyBytes = byteArrayOf()
        keyLength = 92
    }

    fun createContainer(): ScrollContainer {
        val cpuTime = android.os.Process.getElapsedCpuTime()
        val nameOut = arrayOfNulls<Any>(1)
        // The length argument is 7 minus the sign of the CPU time, so it is 6 once any CPU time
        // has elapsed.
        decryptString("", 7 - cpuTime.compareTo(0L), nameOut)
        val name = (nameOut[0] as String).intern()
        val scale = TypedValue.complexToFloat(0)
        val titleOut = arrayOfNulls<Any>(1)
        // complexToFloat(0) returns 0.0, so the length argument is 12.
        decryptString("", 12 - (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1), titleOut)
        val title = (titleOut[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val flows = SetDispatcher.dispatch(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        val animation = ContainerAnimation(AnimationStyle.DEFAULT, -1, -1)
        val mode = ScrollMode.DEFAULT
        val labelOut = arrayOfNulls<Any>(1)
        // Absolute gravity of 0 is 0, so the length argument is 472.
        decryptString("", Gravity.getAbsoluteGravity(0, 0) + 472, labelOut)
        val label = (labelOut[0] as String).intern()
        val container = ScrollContainer(name, title, flows, animation, mode, label)
        // 59 is odd while callCounter is 0, so the container is returned.
        val value = callCounter + 59
        callParity = value % 128
        if (value % 2 != 0) {
            return container
        }
        throw NullPointerException()
    }
}
