/*
 * Builds a ContainerSpec from three strings decoded at call time, a set from SetFactory, a fixed
 * FormatSpec and the PRIMARY category. decodeString works on character pairs over 16 rounds, and a
 * method loaded by reflection and cached in ReflectionCache.methods computes each half-round. The
 * method that advances to the next pair is also found by reflection, under a name that decodeBytes
 * builds. initKeys must fill the four round characters before any decoding, so init calls it
 * first. The counters flagA/flagB and decodeFlagA/decodeFlagB are kept modulo 128 and their parity
 * picks a branch; some branches throw.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Invoking the object as a function delegates to create, so each call builds a new ContainerSpec.
 */
internal object ScrollContainerFactory7 : () -> ContainerSpec {

    /**
     * decodeBytes reads delta bytes from here only when it must produce more than one byte.
     */
    private var encodedBytes: ByteArray? = byteArrayOf()
    private var decodeFlagA = 0
    private var decodeFlagB = 1
    private var flagA = 0
    private var flagB = 1
    private var firstRoundKey = '\u0000'
    private var firstRoundMask = '\u0000'
    private var secondRoundMask = '\u0000'
    private var secondRoundKey = '\u0000'

    /**
     * At class load flagB is 1, so step is 60: flagA becomes 60 and the even parity skips the
     * division by zero.
     */
    init {
        initKeys()
        val step = flagB + 59
        flagA = step % 128
        if (step % 2 != 0) {
            val trap = 7 / 0
        }
    }

    // Decodes two characters at a time over 16 rounds, delegating each half-round to a reflectively loaded method.
    private fun decodeString(source: String?, length: Int, out: Array<Any?>) {
        // On the first call step is 122, and 122 + 43 = 165 is odd, so the branch that throws
        // NullPointerException is skipped.
        val step = decodeFlagB + 121
        var parity = step % 128
        decodeFlagA = parity
        val chars: CharArray? = if (source != null) {
            parity += 43
            decodeFlagB = parity % 128
            if (parity % 2 == 0) {
                source.toCharArray()
                throw NullPointerException()
            }
            source.toCharArray()
        } else {
            null
        }
        val state = PairDecodeState()
        // A null source leaves chars null, and this line throws NullPointerException.
        val result = CharArray(chars!!.size)
        state.index = 0

        val pair = CharArray(2)
        // Two characters are read per pass, so the source needs an even length or chars[index + 1]
        // goes out of bounds.
        while (state.index < chars.size) {
            val index = state.index
            pair[0] = chars[index]
            pair[1] = chars[index + 1]
            // sum drops by 40503 each round, so it goes from 58224 down to 58224 - 16 * 40503 =
            // -589824 after the last round; Int arithmetic keeps it signed.
            var sum = 58224
            var round = 0
            while (round < 16) {
                val roundStep = decodeFlagB + 33
                decodeFlagA = roundStep % 128
                val right = pair[1]
                val left = pair[0]
                // Only the low 16 bits of the mask XOR constant survive toInt().toChar(), so that
                // term stays in the 0..65535 range.
                val mixedLeft = (left.code + sum) xor
                    ((left.code shl 4) + (firstRoundMask.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
                val shiftedLeft = left.code ushr 5
                val newRight = try {
                    val cache = ReflectionCache.methods
                    var method = cache[278554171]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            -16777173 - Color.rgb(0, 0, 0),
                            (TextUtils.indexOf("", '0', 0) + 52894).toChar(),
                            (ViewConfiguration.getLongPressTimeout() shr 16) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        cache.put(278554171, method)
                    }
                    (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, firstRoundKey.code) as Char
                } catch (e: Throwable) {
                    // Reflection wraps the callee's exception, so its cause is rethrown when
                    // present.
                    throw e.cause ?: e
                }
                // The right half is replaced before the left is mixed, so the second half-round
                // works on the new right value; swapping these steps would change every output.
                pair[1] = newRight
                val currentLeft = pair[0]
                val mixedRight = (newRight.code + sum) xor
                    ((newRight.code shl 4) + (secondRoundMask.code.toLong() xor -0x7380e4730d2d6b77L).toInt().toChar().code)
                val shiftedRight = newRight.code ushr 5
                val newLeft = try {
                    val cache = ReflectionCache.methods
                    var method = cache[278554171]
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(
                            TextUtils.lastIndexOf("", '0', 0) + 44,
                            (52893 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                            (ViewConfiguration.getEdgeSlop() shr 16) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        cache.put(278554171, method)
                    }
                    (method as Method).invoke(null, currentLeft.code, mixedRight, shiftedRight, secondRoundKey.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                pair[0] = newLeft
                sum -= 40503
                ++round
            }

            val position = state.index
            // Both halves of the pair go back to the position they were read from.
            result[position] = pair[0]
            result[position + 1] = pair[1]
            // Advances the state to the next character pair.
            try {
                val cache = ReflectionCache.methods
                var method = cache[575768547]
                if (method == null) {
                    val cls = ReflectionCache.loadClass(
                        39 - KeyEvent.getDeadChar(0, 0),
                        (-1 - ImageFormat.getBitsPerPixel(0)).toChar(),
                        (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 1740
                    ) as Class<*>
                    val zero: Byte = 0
                    val names = arrayOfNulls<Any>(1)
                    // With all seeds zero, decodeBytes makes a one-byte name without reading
                    // encodedBytes.
                    decodeBytes(zero.toInt(), zero.toShort(), zero, names)
                    method = cls.getMethod(names[0] as String, Any::class.java, Any::class.java)
                    cache.put(575768547, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Only the first length characters become the result, so length must not exceed the source
        // length.
        out[0] = String(result, 0, length)
    }


    /**
     * After init flagA is 60, so step is 137: it is odd, create runs alone and flagB becomes 9; an
     * even step would divide by zero after create.
     */
    override fun invoke(): ContainerSpec {
        val step = flagA + 77
        flagB = step % 128
        val container: ContainerSpec
        if (step % 2 != 0) {
            container = create()
        } else {
            container = create()
            val trap = 79 / 0
        }
        return container
    }

    /**
     * The three decode lengths come from system calls: elapsedRealtime is positive after boot, so
     * compareTo gives 1 and the first length is 2; a pid below 2^22 shifts to 0, giving 24.
     */
    fun create(): ContainerSpec {
        val first = arrayOfNulls<Any>(1)
        decodeString("", SystemClock.elapsedRealtime().compareTo(0L) + 1, first)
        val s = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString("", (android.os.Process.myPid() shr 22) + 24, second)
        val s2 = (second[0] as String).intern()
        val set = SetFactory.build(
            arrayOfNulls<Any>(0),
            -1994942857,
            1994942857,
            System.currentTimeMillis().toInt()
        ) as Set<*>
        val formatSpec = FormatSpec(FormatType.DEFAULT, 5, 16)
        val category = SpecCategory.PRIMARY
        val third = arrayOfNulls<Any>(1)
        decodeString("", 60 - (ViewConfiguration.getMinimumFlingVelocity() shr 16), third)
        val s3 = (third[0] as String).intern()
        val container = ContainerSpec(s, s2, set, formatSpec, category, s3)
        // The counter is advanced only after the container is built, so a throw in any decode
        // leaves flagB unchanged.
        val step = flagA + 125
        flagB = step % 128

        return container
    }

    /**
     * The fixed round characters used by decodeString; both mask characters are XORed with the
     * same 64-bit constant before use.
     */
    private fun initKeys() {
        firstRoundKey = '\u05ee'
        firstRoundMask = '\u65c4'
        secondRoundMask = '\u5bbf'
        secondRoundKey = '\u4b22'
    }

    /**
     * Starts at valueSeed * 3 + 110 and adds the byte at index for each position after the first.
     * The length is 1 - lengthSeed * 2, so seed 0 gives one byte and the loop returns before
     * touching encodedBytes.
     */
    private fun decodeBytes(lengthSeed: Int, offsetSeed: Short, valueSeed: Byte, out: Array<Any?>) {
        var value = valueSeed * 3 + 110
        val bytes = encodedBytes
        val length = 1 - lengthSeed * 2
        var index = 4 - offsetSeed * 3
        val result = ByteArray(length)
        var position = 0
        if (bytes == null) {
            // With no array, index and value are shifted, but any length above 1 would then hit
            // bytes!! and throw.
            index++
            value = length + value
        }
        while (true) {
            val next = position + 1
            result[position] = value.toByte()
            if (next == length) {
                // ISO-8859-1 maps each byte to exactly one character, so the name has length
                // characters.
                out[0] = String(result, Charsets.ISO_8859_1)
                return
            }
            val delta = bytes!![index]
            index++
            position = next
            value += delta
        }
    }
}
