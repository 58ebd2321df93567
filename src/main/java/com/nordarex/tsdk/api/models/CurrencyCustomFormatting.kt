/*
 * Holds currency display options: whether to show the symbol, whether the designator follows the
 * value, the exponent, and optional group and decimal separators. toString does not print these
 * fields. It returns a fixed three-character string built by the companion's decrypt and interned.
 * decrypt builds round keys from cipherKey through transformKeyWord, then runs each pair of input
 * ints through a 16-round Feistel-style loop. The helper methods it calls are loaded by reflection
 * from ReflectionCache.loadClass, named by decodeName, and cached in ReflectionCache.methods under
 * fixed integer ids.
 */
package com.nordarex.tsdk.api.models

import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import com.nordarex.tsdk.crypto.CipherState
import com.nordarex.tsdk.crypto.ReflectionCache
import java.lang.reflect.Method

/**
 * equals, hashCode and copy come from these five properties, and both separators default to null.
 */
data class CurrencyCustomFormatting(
    val displaySymbol: Boolean,
    val designatorAfterValue: Boolean,
    val displayExponent: Int,
    val amountGroupSeparator: String? = null,
    val decimalSeparator: String? = null
) {
    companion object {
        /**
         * decodeName reads this table of byte deltas, and its size also feeds the name arguments
         * built in decrypt.
         */
        private val nameBytes: ByteArray? = byteArrayOf()
        /**
         * Only read masked with 5 to form decodeName arguments: 235 and 5 gives 1.
         */
        private val nameSeed = 235
        /**
         * decrypt reads these source words twice, once to size the key schedule and once to fill
         * it.
         */
        private val cipherKey: IntArray? = intArrayOf()

        // Transforms one key word through a helper method that is resolved by reflection and cached.
        private fun transformKeyWord(word: Int, type: () -> Class<*>): Int {
            // The type lambda runs only on a cache miss, so the class is loaded and the method
            // looked up just once.
            return try {
                val cache = ReflectionCache.methods
                var method = cache[2088758631]
                if (method == null) {
                    val owner = type()
                    val b: Byte = 0
                    val b1 = b
                    // With both arguments zero, decodeName computes size 1 - 0 * 2 = 1, so the
                    // helper name is one character long.
                    method = owner.getMethod(decodeName(b.toShort(), b1.toShort(), b1.toInt()), Integer.TYPE)
                    cache[2088758631] = method
                }
                (method as Method).invoke(null, word) as Int
            } catch (e: Throwable) {
                // Unwraps the InvocationTargetException so callers see the helper's own exception,
                // or rethrows the original if it has no cause.
                throw e.cause ?: e
            }
        }

        // Decodes an encrypted string block by block; round helpers are resolved by reflection and cached by id.
        private fun decrypt(encrypted: IntArray, length: Int): String {
            // The state object carries index, left and right, and it is passed straight into the
            // reflective helpers.
            val state = CipherState()
            val block = CharArray(4)
            // Two chars per input int, because each pair of ints decodes to four 16-bit chars.
            val output = CharArray(encrypted.size * 2)

            var keys = cipherKey
            if (keys != null) {
                val transformed = IntArray(keys.size)
                for (i in keys.indices) {
                    transformed[i] = transformKeyWord(keys[i]) {
                        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                        val maxVolume = AudioTrack.getMaxVolume()
                        ReflectionCache.loadClass(
                            35 - (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1),
                            (1 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            1194 - (ViewConfiguration.getTapTimeout() shr 16)
                        ) as Class<*>
                    }
                }
                keys = transformed
            }
            // Only the length of the transformed array is used from here on, as keyCount.
            val keyCount = keys!!.size
            val roundKeys = IntArray(keyCount)

            var source = cipherKey
            if (source != null) {
                val transformed = IntArray(source.size)
                for (i in source.indices) {
                    transformed[i] = transformKeyWord(source[i]) {
                        val offset = 34 - TextUtils.indexOf("", "")
                        val marker = (KeyEvent.getMaxKeyCode() shr 16).toChar()
                        val minVolume = AudioTrack.getMinVolume()
                        ReflectionCache.loadClass(
                            offset,
                            marker,
                            1194 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                        ) as Class<*>
                    }
                }
                source = transformed
            }
            // Both arrays come from the same cipherKey, so their lengths match and the copy fills
            // roundKeys exactly.
            System.arraycopy(source, 0, roundKeys, 0, keyCount)

            state.index = 0
            // The loop body never assigns state.index itself, so progress depends on the helper
            // invoked with state after each block.
            while (state.index < encrypted.size) {
                var index = state.index
                val word = encrypted[index]
                block[0] = (word shr 16).toChar()
                block[1] = word.toChar()
                // This reads index + 1, so an odd-length input would throw
                // ArrayIndexOutOfBoundsException.
                block[2] = (encrypted[index + 1] shr 16).toChar()
                index++
                block[3] = encrypted[index].toChar()
                // Rejoins the 16-bit halves: a word 0x00010002 splits into chars 1 and 2 and
                // rebuilds as (1 shl 16) + 2, the same value.
                state.left = (block[0].code shl 16) + block[1].code
                state.right = (block[2].code shl 16) + block[3].code
                // The key array is permuted both before and after each block.
                CipherState.permuteKeys(roundKeys)
                // Rounds use roundKeys[0] to roundKeys[15], and indices 16 and 17 are used after
                // the loop, so the schedule needs at least 18 words.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.roundFunction(state.left)
                    val result = try {
                        val cache = ReflectionCache.methods
                        var method = cache[-525720768]
                        if (method == null) {
                            val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
                            val owner = ReflectionCache.loadClass(
                                (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) + 51,
                                ((ViewConfiguration.getTapTimeout() shr 16) + 9557).toChar(),
                                3032 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
                            ) as Class<*>
                            // The helper name arguments come from the table size, with the second
                            // argument equal to that size minus 4.
                            val b = nameBytes!!.size.toByte()
                            val b1 = (b - 4).toByte()
                            method = owner.getMethod(
                                decodeName(b.toShort(), b1.toShort(), b1.toInt()),
                                Any::class.java, Integer.TYPE, Any::class.java, Any::class.java
                            )
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, state, mixed, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // This is the standard Feistel swap: the old right half becomes left, and the
                    // helper's result becomes the new right.
                    state.left = state.right
                    state.right = result
                }
                val left = state.left
                val right = state.right
                // Finishes the block by swapping the halves and xoring them with the last two
                // round keys.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.permuteKeys(roundKeys)
                val position = state.index
                // The block at word index i fills chars 2i to 2i+3, so index 0 fills chars 0 to 3.
                output[position * 2] = block[0]
                output[position * 2 + 1] = block[1]
                output[position * 2 + 2] = block[2]
                output[position * 2 + 3] = block[3]
                try {
                    val cache = ReflectionCache.methods
                    var method = cache[-1688645334]
                    if (method == null) {
                        val globalActionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        val owner = ReflectionCache.loadClass(
                            52 - TextUtils.indexOf("", "", 0, 0),
                            (View.MeasureSpec.getSize(0) + 31654).toChar(),
                            (if (globalActionKeyTimeout < 0L) -1 else if (globalActionKeyTimeout == 0L) 0 else 1) + 2112
                        ) as Class<*>
                        // 235 and 5 is 1, so b is 1 and b1 is 0.
                        val b = (nameSeed and 5).toByte()
                        val b1 = (b - 1).toByte()
                        method = owner.getMethod(
                            decodeName(b.toShort(), b1.toShort(), b1.toInt()),
                            Any::class.java, Any::class.java
                        )
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first length chars are returned, and the rest of output is dropped.
            return String(output, 0, length)
        }

        // Builds a reflective method name from the encoded name table.
        private fun decodeName(first: Short, second: Short, offset: Int): String {
            // The result length is 1 - 2 * second; for example, second = -2 gives 5 bytes.
            var position = 3 - offset * 3
            var value = 121 - first
            val table = nameBytes
            val size = 1 - second * 2
            val result = ByteArray(size)
            var index = -1
            val last = size - 1
            // Without a table, the starting value becomes last minus position.
            if (table == null) {
                value = last + -position
                index = -1
            }
            while (true) {
                index++
                result[index] = value.toByte()
                position++
                if (index == last) {
                    // The deprecated String(bytes, hibyte) constructor gives each char a high byte
                    // of 0, so each byte maps to one char from 0 to 255.
                    return java.lang.String(result, 0).toString()
                }
                // Each following byte is the previous value minus the next table entry.
                value += -table!![position]
            }
        }
    }

    override fun toString(): String {
        // View.getDefaultSize(0, 0) returns 0 with an UNSPECIFIED spec, giving a length of 3 from
        // the one four-char block, and intern makes equal results share one instance.
        return decrypt(intArrayOf(1109542694, 1178531452), View.getDefaultSize(0, 0) + 3).intern()
    }
}
