/*
 * Builds a ScrollContainer from three strings decoded at run time, a string set, a byte window and
 * default scroll flags. decryptString decodes two characters at a time over sixteen rounds,
 * calling round and advance helpers that it looks up by reflection and caches in
 * ReflectCache.methods. decryptChunk expands a seed and the keyBytes table into a short string
 * that names one of those helpers. The character fields are set in init before any decoding, and
 * createContainer runs the whole path on each call.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method

/** Supplies the [ScrollContainer] built by [createContainer]. */
internal object ContainerSupplier26 : () -> ScrollContainer {

    /**
     * XORed with a stored character in mix; only the low 16 bits of the result survive the
     * conversion to Char.
     */
    private val keyMask = -0x7380e4730d2d6b77L

    /**
     * The four round-key characters are zero until initChars runs from init, which always happens
     * before any decode call.
     */
    private var charY = '\u0000'
    private var charDivider = '\u0000'
    private var charFocus = '\u0000'
    private var charBlend = '\u0000'

    /**
     * Starts as an empty array rather than null, so decryptChunk skips its null adjustment.
     */
    private var keyBytes: ByteArray? = byteArrayOf()

    init {
        initChars()
    }

    private fun initChars() {
        charY = '\u8ee9'
        charDivider = '\u1f49'
        charFocus = '\u72a7'
        charBlend = '\u4e2d'
    }

    /**
     * Converting the XOR back to Char keeps only the low 16 bits.
     */
    private fun mix(ch: Char, key: Long): Char = (ch.code.toLong() xor key).toChar()

    /**
     * Reads the input in pairs at state.position and state.position + 1, so an odd-length input
     * would read past its end. The loop stops once the reflective advance call moves position to
     * or past the input size, and the result is cut to the first length characters.
     */
    private fun decryptString(encoded: String?, length: Int, out: Array<Any?>) {
        val input = encoded!!.toCharArray()
        val block = CharArray(2)
        val state = DecodeState()
        val output = CharArray(input.size)

        state.position = 0
        do {
            val pos = state.position
            if (pos >= input.size) break
            // Starts at 58224 and drops by 40503 after each round, so every round mixes a
            // different running sum into both halves.
            var sum = 58224
            block[0] = input[pos]
            block[1] = input[pos + 1]
            var round = 0
            // 16 Feistel-style rounds per character pair; the round function is resolved reflectively.
            do {
                if (round >= 0x10) break
                val right = block[1]
                val left = block[0]
                val mixedLeft = ((mix(charDivider, keyMask).code + (left.code shl 4)) xor (left.code + sum))
                val shiftedLeft = left.code ushr 0x5
                val roundKeyY = charY.code
                val newRight = try {
                    val methods = ReflectCache.methods
                    // Both halves of a round look up the same key, so whichever branch resolves
                    // the method first fills the cache for the other.
                    var method = methods[278554171]
                    if (method == null) {
                        val sign = TypedValue.complexToFloat(0)
                        val cls = ReflectCache.loadClass(
                            43 - TextUtils.getTrimmedLength(""),
                            ((if (sign > 0.0f) 1 else if (sign == 0.0f) 0 else -1) + 52893).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        methods.put(278554171, method)
                    }
                    (method as Method).invoke(null, right.code, mixedLeft, shiftedLeft, roundKeyY) as Char
                } catch (e: Throwable) {
                    // Reflective invoke wraps errors thrown by the target, so the cause is
                    // rethrown to surface the underlying exception.
                    throw e.cause ?: e
                }
                // The new right half feeds straight into the left-half step below, so the order of
                // these two updates matters.
                block[1] = newRight
                val leftAgain = block[0]
                val mixedRight = ((mix(charFocus, keyMask).code + (newRight.code shl 4)) xor (newRight.code + sum))
                val shiftedRight = newRight.code ushr 0x5
                val roundKeyBlend = charBlend.code
                val newLeft = try {
                    val methods = ReflectCache.methods
                    var method = methods[278554171]
                    if (method == null) {
                        val sign = AudioTrack.getMaxVolume()
                        val cls = ReflectCache.loadClass(
                            42 - TextUtils.lastIndexOf("", '0'),
                            ((if (sign > 0.0f) 1 else if (sign == 0.0f) 0 else -1) + 52892).toChar(),
                            KeyEvent.getDeadChar(0, 0) + 339
                        ) as Class<*>
                        val intType = Int::class.javaPrimitiveType
                        method = cls.getMethod("", intType, intType, intType, intType)
                        methods.put(278554171, method)
                    }
                    (method as Method).invoke(null, leftAgain.code, mixedRight, shiftedRight, roundKeyBlend) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum += -40503
                round++
            } while (true)
            val writePos = state.position
            // Each finished pair is written back at the position it was read from, before the
            // state is advanced.
            output[writePos] = block[0]
            output[writePos + 1] = block[1]
            // Advances the decode state to the next character pair.
            try {
                val methods = ReflectCache.methods
                var method = methods[575768547]
                if (method == null) {
                    val cls = ReflectCache.loadClass(
                        39 - TextUtils.indexOf("", "", 0),
                        Color.green(0).toChar(),
                        View.resolveSize(0, 0) + 1740
                    ) as Class<*>
                    val zero = 0.toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    // With count 0 the helper returns a one-character name.
                    decryptChunk(zero.toInt(), zero, zero.toShort(), nameOut)
                    method = cls.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                    methods.put(575768547, method)
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        } while (true)
        out[0] = String(output, 0, length)
    }

    /**
     * Builds count * 4 + 1 characters by starting at seed * 4 + 110 and adding one keyBytes entry
     * per step. For count 0 the size is 1, so the loop writes the start value and returns before
     * it reads the table. Each byte is masked to 0 to 255 before becoming a character.
     */
    private fun decryptChunk(count: Int, offset: Byte, seed: Short, out: Array<Any?>) {
        val table = keyBytes
        var value = seed * 4 + 110
        var index = 3 - offset * 2
        val size = count * 4 + 1
        val bytes = ByteArray(size)
        var pos = -1
        val last = size - 1
        // Only a null table shifts the start value by the last index.
        if (table == null) {
            value += last
        }
        while (true) {
            pos++
            index++
            bytes[pos] = value.toByte()
            if (pos == last) {
                out[0] = String(CharArray(bytes.size) { (bytes[it].toInt() and 0xFF).toChar() })
                return
            }
            value += table!![index]
        }
    }

    /**
     * Lets the object act as a no-argument supplier; each call builds a new container.
     */
    override fun invoke(): ScrollContainer = createContainer()

    fun createContainer(): ScrollContainer {
        val firstOut = arrayOfNulls<Any>(1)
        // The fling velocity is shifted right by 16, so any velocity below 65536 gives a length of
        // 2.
        decryptString("", (ViewConfiguration.getMinimumFlingVelocity() shr 0x10) + 2, firstOut)
        val part00 = (firstOut[0] as String).intern()

        val secondOut = arrayOfNulls<Any>(1)
        // Gives 17 for any edge slop below 65536.
        decryptString("", 17 - (ViewConfiguration.getEdgeSlop() shr 0x10), secondOut)
        val part11 = (secondOut[0] as String).intern()

        // The final argument is the current time truncated to Int, so it changes from call to
        // call.
        @Suppress("UNCHECKED_CAST")
        val set2 = KeySetProvider.reflectSet(
            arrayOf<Any>(),
            -2072213507,
            2072213513,
            System.currentTimeMillis().toInt()
        ) as Set<String>

        val windowBytes = ByteWindow(Offsets.dragStart, 0, 16)
        val scrollFlags = ScrollFlags.DEFAULT

        val categoryOut = arrayOfNulls<Any>(1)
        // MeasureSpec.getMode(0) is 0, so the requested length is 158.
        decryptString("", View.MeasureSpec.getMode(0) + 158, categoryOut)
        val category = (categoryOut[0] as String).intern()

        return (ScrollContainer(
            part00,
            part11,
            set2,
            windowBytes,
            scrollFlags,
            category)
        )
    }
}
