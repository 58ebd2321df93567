/*
 * Decrypts two keys at runtime and hands each one, with a String taken from the color through
 * PinGridColor.dispatch, to DecoderHandle.dispatch. decrypt turns its input into a String one char
 * at a time, using a CipherState whose position is both the loop counter and state shared with
 * helper methods. Those helpers are looked up by reflection once, kept in
 * ClassResolver.methodCache under fixed int ids, and reused afterwards. decodeName builds each
 * helper's method name from nameTable. Each key has to be decrypted into its out slot before the
 * dispatch that reads it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.math.sign

/**
 * Passes two values taken from the given color to a decoder handle,
 * each under a key that is decrypted at runtime.
 */
internal class PinGridConfigurer(
    private val color: PinGridColor
) : (DecoderHandle) -> Unit {

    /**
     * Lets the configurer stand where a (DecoderHandle) -> Unit is expected, as
     * PinGridActionFactory passes it to DecoderHandle; it only forwards to configure.
     */
    override fun invoke(handle: DecoderHandle) {
        configure(handle)
    }

    /**
     * Makes two key/value dispatches on the handle in a fixed order. Both use the same id triple
     * and differ only in key and value.
     */
    fun configure(handle: DecoderHandle) {
        val firstOut = arrayOfNulls<Any>(1)
        decrypt(Color.red(0), "", "\u0000\u0000\u0000\u0000", "", (7280 - KeyEvent.getDeadChar(0, 0)).toChar(), firstOut)
        // The cast relies on decrypt having filled slot 0 with a String, which it does whenever it
        // returns normally.
        val firstKey = (firstOut[0] as String).intern()
        DecoderHandle.dispatch(
            arrayOf<Any>(
                handle, firstKey,
                PinGridColor.dispatch(arrayOf<Any>(color), -1057939172, 1057939172, System.identityHashCode(color)) as String
            ), 1329283627, -1329283627, System.identityHashCode(handle)
        )
        // secondOffset is used only as a char added to seedChars[2], so only its low 16 bits
        // count.
        val secondOffset = -946021001 - ExpandableListView.getPackedPositionChild(0L)
        val secondMask = TextUtils.indexOf("", "").toChar()
        val secondOut = arrayOfNulls<Any>(1)
        decrypt(secondOffset, "", "\u0000\u0000\u0000\u0000", "", secondMask, secondOut)
        val secondKey = (secondOut[0] as String).intern()
        DecoderHandle.dispatch(
            arrayOf<Any>(
                handle, secondKey,
                PinGridColor.dispatch(arrayOf<Any>(color), -431035902, 431035903, System.identityHashCode(color)) as String
            ), 1329283627, -1329283627, System.identityHashCode(handle)
        )
    }

    companion object {
        private val nameTable: ByteArray = byteArrayOf()
        private val nameSeed: Int = 37
        private const val CHAR_MASK: Char = '\ucc35'
        private const val LONG_MASK: Long = -7857406271031558402L
        private const val INT_MASK: Int = 2000469758
        private val MIX_KEY: Long = 0x92f4e2a0773cbefeUL.toLong()

        // Decrypts data with the key and seed chars; the per-step work is done by reflectively resolved helpers.
        private fun decrypt(offset: Int, key: String, seed: String, data: String, mask: Char, out: Array<Any?>) {
            val dataChars = data.toCharArray()
            val seedSource = seed.toCharArray()
            val keySource = key.toCharArray()
            val state = CipherState()
            val keyLength = keySource.size
            val keyChars = CharArray(keyLength)
            val seedLength = seedSource.size
            val seedChars = CharArray(seedLength)
            System.arraycopy(keySource, 0, keyChars, 0, keyLength)
            System.arraycopy(seedSource, 0, seedChars, 0, seedLength)
            // Only the first key char is changed by the mask and only the third seed char by the
            // offset. Key and seed need enough chars for these indices and for the helper-chosen
            // indices below.
            keyChars[0] = (keyChars[0].code xor mask.code).toChar()
            // Char addition here wraps modulo 65536 when converted back with toChar.
            seedChars[2] = (seedChars[2].code + offset.toChar().code).toChar()
            val length = dataChars.size
            val result = CharArray(length)
            // The helpers receive this state object, so they can read the position that is being
            // decrypted.
            state.position = 0
            while (state.position < length) {
                val methodCache = ClassResolver.methodCache
                var first = 0
                var second = 0
                try {
                    // On a cache miss the owner class and method are resolved once and stored;
                    // later steps and later decrypt calls reuse the cached Method.
                    var firstIndex = methodCache[353130590]
                    if (firstIndex == null) {
                        val owner = ClassResolver.loadClass(
                            53 - (ViewConfiguration.getScrollBarSize() shr 8),
                            TextUtils.getTrimmedLength("").toChar(),
                            TextUtils.getOffsetAfter("", 0) + 1053
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        firstIndex = owner.getMethod(names[0] as String, Any::class.java)
                        methodCache[353130590] = firstIndex
                    }
                    // first is used as an index into seedChars, so the helper must return a value
                    // inside the seed length.
                    first = (firstIndex as Method).invoke(null, state) as Int
                    var secondIndex = methodCache[-691465544]
                    if (secondIndex == null) {
                        val owner = ClassResolver.loadClass(
                            100 - AndroidCharacter.getMirror('0').code,
                            (31654 - (ViewConfiguration.getTouchSlop() shr 8)).toChar(),
                            2113 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                        ) as Class<*>
                        val base = (nameSeed and 3).toByte().toInt()
                        val count = (base - 1).toByte().toInt()
                        val names = arrayOfNulls<Any>(1)
                        decodeName(base, count, count, names)
                        secondIndex = owner.getMethod(names[0] as String, Any::class.java)
                        methodCache[-691465544] = secondIndex
                    }
                    // second indexes both keyChars and seedChars.
                    second = (secondIndex as Method).invoke(null, state) as Int
                } catch (e: Throwable) {
                    // Method.invoke wraps a helper's exception, so the cause is rethrown to
                    // surface the helper's own error.
                    throw e.cause ?: e
                }
                // The key char cycles through the first four key chars by position, e.g. position
                // 5 uses keyChars[1], scaled by 32718.
                val mixedKey = keyChars[state.position % 4].code * 32718
                val seedChar = seedChars[first]
                try {
                    var mix = methodCache[-661413683]
                    if (mix == null) {
                        val classId = 39 - MotionEvent.axisFromString("")
                        val elapsedRealtime = SystemClock.elapsedRealtime()
                        val uptimeMillis = SystemClock.uptimeMillis()
                        val owner = ClassResolver.loadClass(
                            classId,
                            (46273 - elapsedRealtime.sign).toChar(),
                            uptimeMillis.sign + 1699
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName((nameSeed or 0x10).toByte().toInt(), 0, 0, names)
                        mix = owner.getMethod(
                            names[0] as String,
                            Any::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        methodCache[-661413683] = mix
                    }
                    (mix as Method).invoke(null, state, mixedKey, seedChar.code)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                val mixedSeed = keyChars[second].code * 32718
                val nextSeedChar = seedChars[first]
                val nextSeed: Char
                try {
                    var combine = methodCache[902311227]
                    if (combine == null) {
                        val owner = ClassResolver.loadClass(
                            Color.green(0) + 49,
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                            TextUtils.lastIndexOf("", '0', 0, 0) + 2983
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(52, 0, 0, names)
                        combine = owner.getMethod(
                            names[0] as String,
                            Int::class.javaPrimitiveType, Int::class.javaPrimitiveType
                        )
                        methodCache[902311227] = combine
                    }
                    // The helper must return a boxed Char, or the cast fails.
                    nextSeed = (combine as Method).invoke(null, mixedSeed, nextSeedChar.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                // Writing back the new seed and key chars makes the cipher stateful: each output
                // char depends on every earlier step, so the steps must run in order.
                seedChars[second] = nextSeed
                keyChars[second] = state.value
                val current = keyChars[second]
                val position = state.position
                // The output char is the updated key char XOR the data char XOR a constant built
                // from the three masks and MIX_KEY. That constant is the same at every position.
                val mixed = (current.code xor dataChars[position].code).toLong() xor
                        (LONG_MASK xor MIX_KEY) xor
                        (INT_MASK.toLong() xor MIX_KEY).toInt().toLong() xor
                        (CHAR_MASK.code.toLong() xor MIX_KEY).toInt().toChar().code.toLong()
                // toInt().toChar() keeps the low 16 bits of the mixed value.
                result[position] = mixed.toInt().toChar()
                state.position = position + 1
            }
            // The result has exactly one char per data char.
            out[0] = String(result)
        }

        // Builds a method name from the name table, starting at a value derived from base.
        private fun decodeName(base: Int, count: Int, start: Int, out: Array<Any?>) {
            // The first char is 119 - base. Each later char adds the next signed byte from
            // nameTable to the running value.
            var value = 119 - base
            // The name has 4*count+1 chars, e.g. count 2 gives 9 chars and reads 8 table bytes.
            val size = count * 4 + 1
            val table = nameTable
            // Reading starts at 4 - 4*start, so start 1 begins at table index 0.
            var index = 4 - start * 4
            val bytes = ByteArray(size)
            var position = 0
            while (true) {
                bytes[position] = value.toByte()
                if (++position == size) {
                    // Masking with 0xff maps each wrapped byte to a char from 0 to 255.
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // The table is read only while more chars are needed, so a one-char name never
                // touches it.
                val step = table[index]
                index++
                value += step
            }
        }
    }
}
