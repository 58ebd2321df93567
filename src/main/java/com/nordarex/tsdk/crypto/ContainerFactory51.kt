/*
 * Builds a ComponentDescriptor whose id, name and value come from decodeString and whose entries
 * come from EntrySets.dispatch. decodeString runs a 16-round cipher over pairs of chars. Its
 * mixing step and its state-advancing step are Methods found by reflection and cached in
 * ReflectionCache.methods. The counter fields are shared by init, invoke, create and decodeString,
 * and their parity decides whether a call returns or throws. loadKeys must run before any
 * decryption, because decodeString reads the four key chars it sets.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The object is itself a function, so calling it runs invoke.
 */
internal object ContainerFactory51 : () -> ComponentDescriptor {

    // Counters driving the obfuscated control flow in the methods below.
    private var decodeParity = 0
    private var decodeSeed = 1
    private var callParity = 0
    private var callSeed = 1
    /**
     * The round keys are xor-ed with a 64-bit constant and cut to their low 16 bits before use;
     * the call keys are passed unchanged as the fourth reflective argument.
     */
    private var firstCallKey = '\u0000'
    private var firstRoundKey = '\u0000'
    private var secondRoundKey = '\u0000'
    private var secondCallKey = '\u0000'
    /**
     * Holds the step bytes that decodeBytes adds to its running value.
     */
    private var _pool: ByteArray? = null

    init {
        initPool()
        decodeParity = 0
        decodeSeed = 1
        callParity = 0
        callSeed = 1
        loadKeys()
        // With callSeed at 1, next is 118, so callParity becomes 118 and the throw is skipped.
        val next = callSeed + 117
        callParity = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException("/ by zero")
        }
    }

    /**
     * While callSeed is odd, first is even, so callParity is even and second is odd, and the
     * descriptor is returned. create then sets callSeed to an even callParity plus 11, which is
     * odd, and reducing mod 128 keeps parity, so this holds on every call. Example: callSeed 1
     * gives callParity 8; create then sets callSeed to 19, and second is 57.
     */
    override fun invoke(): ComponentDescriptor {
        val first = callSeed + 7
        callParity = first % 128
        val descriptor = create()
        val second = callParity + 49
        callSeed = second % 128
        if (second % 2 != 0) {
            return descriptor
        }
        throw NullPointerException()
    }

    fun create(): ComponentDescriptor {
        val id = decodeString("", ExpandableListView.getPackedPositionForChild(0, 0).compareTo(0L) + 7).intern()
        val maxVolume = AudioTrack.getMaxVolume()
        val volumeSign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
        // AudioTrack.getMaxVolume is positive, so volumeSign is 1 and the length passed is 11.
        val name = decodeString("", 12 - volumeSign).intern()
        // The cast throws ClassCastException if dispatch returns something other than a Set.
        val entries = EntrySets.dispatch(arrayOf<Any?>(), -1500058892, 1500058899, System.currentTimeMillis().toInt()) as Set<*>
        val dependencies = DependencySet(DependencyType.BASE, 1)
        val category = ComponentCategory.STANDARD
        val value = decodeString("", TextUtils.lastIndexOf("", '0', 0, 0) + 127).intern()
        val descriptor = ComponentDescriptor(id, name, entries, dependencies, category, value)
        // Sets callSeed from the even callParity, so invoke sees an odd seed next time.
        val next = callParity + 11
        callSeed = next % 128
        return descriptor
    }

    fun loadKeys() {
        firstCallKey = '\u6940'
        firstRoundKey = '\u5422'
        secondRoundKey = '\uecda'
        secondCallKey = '\ua454'
    }

    fun initPool() {
        _pool = byteArrayOf()
    }

    // Builds a single-byte-per-char string from the byte pool, starting at a seeded value.
    private fun decodeBytes(offsetSeed: Byte, lengthSeed: Short, valueSeed: Byte): String {
        // With all seeds at zero, index starts at 4 and length is 1, so the loop writes one byte
        // and returns before it reads the pool.
        var index = 4 - offsetSeed * 4
        var value = valueSeed * 2 + 110
        val pool = _pool
        val length = 1 - lengthSeed * 4
        val bytes = ByteArray(length)
        var count: Int
        if (pool == null) {
            index++
            count = 0
            value = length + value
        } else {
            count = 0
        }
        // Each later byte is the previous value plus the next pool byte, so the output is a
        // running sum.
        while (true) {
            val next = count + 1
            bytes[count] = value.toByte()
            if (next == length) {
                // Masking with 0xff turns negative bytes into chars from 0 to 255.
                return String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
            }
            val step = pool!![index]
            index++
            count = next
            value += step
        }
    }

    // Decrypts the string two chars at a time; each block runs 16 rounds through a
    // reflectively loaded mixing function, then the cipher state is advanced reflectively.
    private fun decodeString(encoded: String, length: Int): String {
        // decodeParity starts at 0, so next is 115, which is odd, and decodeParity becomes 98. An
        // even decodeParity always yields an odd decodeSeed, which resets decodeParity to an even
        // value, so the decrypting branch runs on every call.
        val next = decodeParity + 115
        decodeSeed = next % 128
        if (next % 2 != 0) {
            val chars = encoded.toCharArray()
            decodeParity = (decodeSeed + 111) % 128
            val state = CipherState()
            val result = CharArray(chars.size)
            state.position = 0
            val block = CharArray(2)
            // Chars are read in pairs, so an odd-length input reads past its end. state.position
            // changes only through the reflective call after each block.
            while (state.position < chars.size) {
                var pos = state.position
                block[0] = chars[pos]
                pos++
                block[1] = chars[pos]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, so every
                // round mixes in a different value.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // The left char plus sum is xor-ed with the left char shifted left by 4 plus
                    // the round key. This mix, the right char, the left char shifted right by 5
                    // and firstCallKey go to the reflective method, whose Char result replaces
                    // block[1].
                    val firstMix = (left.code + sum) xor
                        ((left.code shl 4) + (firstRoundKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val firstShift = left.code ushr 5
                    val updatedRight: Char
                    try {
                        // Both halves share cache id 278554171, so the class load and getMethod
                        // lookup happen once and later rounds reuse the cached Method.
                        var method = ReflectionCache.methods[278554171]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                TextUtils.getCapsMode("", 0, 0) + 43,
                                (52892 - Process.getGidForName("")).toChar(),
                                339 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>
                            method = type.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods[278554171] = method
                        }
                        updatedRight = (method as Method).invoke(null, right.code, firstMix, firstShift, firstCallKey.code) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps errors in InvocationTargetException; rethrowing the
                        // cause surfaces the original exception.
                        throw e.cause ?: e
                    }
                    block[1] = updatedRight
                    val current = block[0]
                    // The second half mixes the already updated right char, so the two halves must
                    // run in this order.
                    val secondMix = (updatedRight.code + sum) xor
                        ((updatedRight.code shl 4) + (secondRoundKey.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val secondShift = updatedRight.code ushr 5
                    val updatedLeft: Char
                    try {
                        var method = ReflectionCache.methods[278554171]
                        if (method == null) {
                            val type = ReflectionCache.loadClass(
                                SystemClock.elapsedRealtimeNanos().compareTo(0L) + 42,
                                (52893 - TextUtils.getOffsetAfter("", 0)).toChar(),
                                KeyEvent.normalizeMetaState(0) + 339
                            ) as Class<*>
                            method = type.getMethod(
                                "",
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            ReflectionCache.methods[278554171] = method
                        }
                        updatedLeft = (method as Method).invoke(null, current.code, secondMix, secondShift, secondCallKey.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = updatedLeft
                    sum -= 40503
                }
                // The decrypted pair is written at the same index as its source pair.
                val position = state.position
                result[position] = block[0]
                result[position + 1] = block[1]
                try {
                    var method = ReflectionCache.methods[575768547]
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            39 - TextUtils.indexOf("", ""),
                            Color.green(0).toChar(),
                            Color.red(0) + 1740
                        ) as Class<*>
                        val zero: Byte = 0
                        // The method name comes from decodeBytes with zero seeds, which returns a
                        // single-char string.
                        method = type.getMethod(decodeBytes(zero, zero.toShort(), zero), Any::class.java, Any::class.java)
                        ReflectionCache.methods[575768547] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are kept, so length must not exceed the number of
            // decrypted chars.
            return String(result, 0, length)
        }
        throw NullPointerException()
    }

}
