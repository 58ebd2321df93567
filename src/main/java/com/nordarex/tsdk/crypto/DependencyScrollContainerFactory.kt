/*
 * Supplies ScrollContainer instances as a no-argument function, with counter updates around
 * createContainer. createContainer decodes three strings, takes a string set from SetRegistry, and
 * builds the container with a DependencyLink and the default ContainerMode. decode checks a
 * counter's parity before doing any work. It then runs each pair of chars through mixing rounds
 * whose half-steps come from a reflectively loaded method cached in ReflectionCache. initKeys,
 * called from init, supplies the round keys.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import java.lang.reflect.Method

@Suppress("DEPRECATION", "PLATFORM_CLASS_MAPPED_TO_KOTLIN", "UNCHECKED_CAST")
internal object DependencyScrollContainerFactory : Function0<ScrollContainer> {
    /**
     * Only decodeName reads it. Because init sets it to an empty array, the null branch there is
     * skipped.
     */
    private var keyBytes: ByteArray? = null

    private var keyOffset: Int = 0

    /**
     * Applied to keyCharB and keyCharC before truncation to a Char, so only its low 16 bits affect
     * the result.
     */
    private const val keyMask: Long = -0x7380E4730D2D6B77L

    /**
     * keyCharA and keyCharD are passed directly to the reflected method; keyCharB and keyCharC are
     * first masked with keyMask and added into the mixed value.
     */
    private var keyCharA: Char = '\u0000'

    private var keyCharB: Char = '\u0000'

    private var keyCharC: Char = '\u0000'

    private var keyCharD: Char = '\u0000'

    /**
     * Paired counters: each update adds a constant to one, stores the sum modulo 128 in the other,
     * and branches on the sum's parity.
     */
    private var decodeCounter: Int = 0

    private var decodeParity: Int = 0

    private var callCounter: Int = 0

    private var callParity: Int = 0

    init {
        keyBytes = ByteArray(0)
        keyOffset = 150
        decodeCounter = 0
        decodeParity = 1
        callCounter = 0
        callParity = 1
        initKeys()
        // callCounter starts at 0, so callParity becomes 51 here.
        val tick = callCounter + 51
        callParity = tick % 128
    }

    override fun invoke(): ScrollContainer {
        val before = callParity + 43
        callCounter = before % 128
        val instance = createContainer()
        val after = callCounter + 47
        callParity = after % 128
        return instance
    }

    fun createContainer(): ScrollContainer {
        // complexToFloat(0) is 0, so the first string is 2 chars. The second is 48 while the key
        // repeat timeout stays below 65536, and the third is 108 for a pid below 2^22.
        val complexToFloat = TypedValue.complexToFloat(0)
        val firstLength = 2 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
        val firstResult = arrayOfNulls<Any>(1)
        decode("", firstLength, firstResult)
        val first = (firstResult[0] as String).intern()
        val secondLength = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 48
        val secondResult = arrayOfNulls<Any>(1)
        decode("", secondLength, secondResult)
        val second = (secondResult[0] as String).intern()
        // The current time is truncated to Int before the call. The cast does not check element
        // types.
        val set = SetRegistry.resolve(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<String>
        val link = DependencyLink(LinkScope.DEFAULT, 1)
        val mode = ContainerMode.DEFAULT
        val thirdLength = (android.os.Process.myPid() shr 22) + 108
        val thirdResult = arrayOfNulls<Any>(1)
        decode("", thirdLength, thirdResult)
        val third = (thirdResult[0] as String).intern()
        val container = ScrollContainer(first, second, set, link, mode, third)
        // Unlike the other factory's version, this path always returns; the tick only advances
        // callCounter.
        val tick = callParity + 99
        callCounter = tick % 128
        return container
    }

    /**
     * Decodes [source] two chars at a time through 16 cipher rounds whose steps are
     * looked up by reflection, and stores the first [length] chars in [result].
     */
    private fun decode(source: String?, length: Int, result: Array<Any?>) {
        // On the first call decodeCounter is 0, so first is 77, which is odd, and decoding runs.
        // An even sum skips to the throw at the end.
        val first = decodeCounter + 77
        decodeParity = first % 128
        if (first % 2 != 0) {
            val chars = source?.toCharArray()
            // Its index is advanced only by the reflected step after each pair is written.
            val state = DecodeState()
            val decoded = CharArray(chars!!.size)
            state.index = 0
            val pair = CharArray(2)
            while (true) {
                var position = state.index
                // This is the only normal exit: once the index passes the source length, the first
                // length chars of decoded are returned, and String throws if length exceeds
                // decoded.size.
                if (position >= chars.size) {
                    result[0] = String(decoded, 0, length)
                    return
                }
                val step = decodeCounter + 39
                decodeParity = step % 128
                // key drops by 40503 per round: 58224, then 17721, then -22782.
                var key = 58224
                var round: Int
                // An even step starts round at 1, so that pair gets 15 rounds. An odd step reads
                // the chars at position and position + 1 and runs all 16.
                if (step % 2 == 0) {
                    pair[1] = chars[position]
                    pair[0] = chars[position shr 0]
                    round = 1
                } else {
                    pair[0] = chars[position]
                    position++
                    pair[1] = chars[position]
                    round = 0
                }
                while (round < 16) {
                    val tick = decodeParity + 99
                    decodeCounter = tick % 128
                    val right = pair[1]
                    val left = pair[0]
                    // Combines the left half plus key with the left half shifted left four bits
                    // plus keyCharB masked to 16 bits.
                    val mixed = (left.code + key) xor
                        ((left.code shl 4) + (keyCharB.code.toLong() xor keyMask).toInt().toChar().code)
                    val shifted = left.code ushr 5
                    val extra = keyCharA
                    val newRight = try {
                        val methodCache = ReflectionCache.methodCache
                        // Both half-steps share this cache id, so whichever lookup runs first
                        // fills the entry for both.
                        var method = methodCache[278554171]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                43 - (ViewConfiguration.getEdgeSlop() shr 16),
                                ((ViewConfiguration.getTouchSlop() shr 8) + 52893).toChar(),
                                android.os.Process.getGidForName("") + 340
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            methodCache[278554171] = method
                        }
                        (method as Method).invoke(null, right.code, mixed, shifted, extra.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the target's own exception rather than the reflection wrapper.
                        throw e.cause ?: e
                    }
                    // The updated right half feeds the left half's update, so the order of the two
                    // half-steps matters.
                    pair[1] = newRight
                    val held = pair[0]
                    val mixedRight = (newRight.code + key) xor
                        ((newRight.code shl 4) + (keyCharC.code.toLong() xor keyMask).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val extraRight = keyCharD
                    val newLeft = try {
                        val methodCache = ReflectionCache.methodCache
                        var method = methodCache[278554171]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                43 - (ViewConfiguration.getTapTimeout() shr 16),
                                (52893 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toChar(),
                                (ViewConfiguration.getFadingEdgeLength() shr 16) + 339
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            methodCache[278554171] = method
                        }
                        (method as Method).invoke(null, held.code, mixedRight, shiftedRight, extraRight.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    pair[0] = newLeft
                    key -= 40503
                    round++
                }
                val target = state.index
                decoded[target] = pair[0]
                decoded[target + 1] = pair[1]
                // Advances the decode state through a reflectively resolved step.
                try {
                    val methodCache = ReflectionCache.methodCache
                    var method = methodCache[575768547]
                    if (method == null) {
                        // Color.rgb(0, 0, 0) is 0xFF000000, or -16777216, so classIndex is 39.
                        // lastIndexOf on an empty string gives -1, so classKey is char 0.
                        val classIndex = Color.rgb(0, 0, 0) + 16777255
                        val classKey = (TextUtils.lastIndexOf("", '0') + 1).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(
                            classIndex,
                            classKey,
                            1741 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                        ) as Class<*>
                        val nameByte = 0.toByte()
                        val name = arrayOfNulls<Any>(1)
                        // All-zero arguments make decodeName produce a one-byte name without
                        // reading keyBytes.
                        decodeName(nameByte.toInt(), nameByte, nameByte, name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        methodCache[575768547] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }
        throw NullPointerException()
    }

    /**
     * Runs from init before any decode, so every decode in this object uses these keys.
     */
    private fun initKeys() {
        keyCharA = '\u96af'
        keyCharB = '\u86ba'
        keyCharC = '\u80d2'
        keyCharD = '\u5310'
    }

    /**
     * Builds lengthByte * 4 + 1 bytes starting from seed * 3 + 110. Each later byte adds the next
     * keyBytes entry, read from 4 - offsetByte * 4 onward, to the running value.
     * java.lang.String(bytes, 0) maps each byte to the char of its unsigned value.
     */
    private fun decodeName(seed: Int, offsetByte: Byte, lengthByte: Byte, result: Array<Any?>) {
        var value = seed * 3 + 110
        val size = lengthByte * 4 + 1
        var index = 4 - offsetByte * 4
        val source = keyBytes
        val bytes = ByteArray(size)
        val last = size - 1
        if (source == null) {
            value += index
            index++
        }
        var position = 0
        while (true) {
            bytes[position] = value.toByte()
            if (position == last) {
                result[0] = java.lang.String(bytes, 0)
                return
            }
            value = source!![index] + value
            index++
            position++
        }
    }
}
