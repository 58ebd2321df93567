/*
 * Wraps a UUID as a client identity and gives BaseCipher a key string built by a companion routine
 * each time an instance is constructed. That routine walks the input characters with a Cursor. It
 * passes each character code through one method found by reflection and keeps the masked result.
 * It then moves the cursor through a second reflective method. A second pass narrows the stored
 * longs to chars, and the string is interned. Method names for reflection come from
 * unscrambleBytes, and resolved methods are kept in MethodCache.methods under fixed ids.
 */
package com.nordarex.tsdk.crypto

import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import java.util.UUID
import kotlin.math.sign

/**
 * keyY is computed by calling clientTag() on every construction, so each instance reruns the
 * decryption, though method lookups after the first are served from the cache.
 */
internal class ClientIdentity(
    private val identity: UUID
) : BaseCipher(
    keyY = clientTag(),
) {
    fun getIdentityValue(): UUID = identity

    companion object {
        /**
         * Table of differences read by unscrambleBytes, one entry for each output byte after the
         * first.
         */
        private val byteTable: ByteArray = byteArrayOf()
        /**
         * Never used directly; it is XORed with a fixed constant to form the mask applied to every
         * reflective result in decryptText.
         */
        private val keyMask: Long = 8484374604838307023L

        /**
         * Builds 1 - lengthSeed*4 bytes, starting from valueSeed + 97 and subtracting successive
         * byteTable entries read from offset 4 - offsetSeed*4. Example: with all seeds 0, length
         * is 1 and cursor is 4, so one byte equal to 97 is written and returned before any table
         * read.
         */
        private fun unscrambleBytes(lengthSeed: Byte, valueSeed: Short, offsetSeed: Int): String {
            var cursor = 4 - offsetSeed * 4
            val table = byteTable
            val length = 1 - lengthSeed * 4
            var key = valueSeed + 97
            val result = ByteArray(length)
            val last = length - 1
            var i = 0
            while (true) {
                // The byte is stored before the end check, so n bytes consume only n-1 table
                // entries.
                result[i] = key.toByte()
                if (i == last) {
                    // every byte becomes one char with a zero high byte
                    return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                }
                // key stays an Int, and only its low 8 bits reach each byte through toByte.
                val b1 = table[cursor]
                i++
                key -= b1
                cursor++
            }
        }

        /**
         * Both loops rely on the reflective advance method to move encryptCursor.index, because
         * neither loop increments it itself. Output length always equals the length of text.
         */
        private fun decryptText(
            text: String,
            seed: Int
        ): String {
            try {
                val charArray = text.toCharArray()
                // The same Cursor is passed as both object arguments to every reflective call, and
                // seed is stored as its key before the first one.
                val encryptCursor = Cursor()
                encryptCursor.key = seed
                val length = charArray.size
                // Holds one long per input char, filled in the first pass and read in the second.
                val timeStates = LongArray(length)
                encryptCursor.index = 0
                // the reflectively resolved methods are cached by id; the second one advances encryptCursor.index
                while (encryptCursor.index < charArray.size) {
                    val index = encryptCursor.index
                    val charParam = charArray[index]
                    val cache = MethodCache.methods
                    // On a miss, the owner class is loaded and the method resolved once, then
                    // stored under the same id. Later chars and later calls skip the reflection.
                    var classParamParts = cache[-948056705]
                    if (classParamParts == null) {
                        val owner = MethodCache.loadClass(
                            TextUtils.indexOf("", '0', 0) + 70,
                            (TextUtils.lastIndexOf("", '0') + 32227).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 934,
                        ) as Class<*>
                        // With both seeds 0, unscrambleBytes returns a one-character name without
                        // reading byteTable.
                        val lengthSeed: Byte = 0
                        val valueSeed = lengthSeed
                        // Resolved as a static method taking (int, Object, Object), which is why
                        // invoke passes null as the receiver.
                        classParamParts = owner.getMethod(
                            unscrambleBytes(lengthSeed, valueSeed.toShort(), valueSeed.toInt()),
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[-948056705] = classParamParts
                    }
                    val invoke = (classParamParts as Method).invoke(
                        null,
                        charParam.code,
                        encryptCursor,
                        encryptCursor,
                    ) as Long
                    // The mask is rebuilt for every char from keyMask and the constant, and the
                    // masked long is what the second pass narrows.
                    timeStates[index] = invoke xor (keyMask xor 0x34278295192ff578L)
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val owner = MethodCache.loadClass(
                            47 - ViewConfiguration.getZoomControlsTimeout().sign,
                            (43185 - ViewConfiguration.getGlobalActionKeyTimeout().sign).toChar(),
                            1105 - TextUtils.indexOf("", '0'),
                        ) as Class<*>
                        val lengthSeed: Byte = 0
                        // valueSeed is 1 and offsetSeed is 0, so the name is one byte long and
                        // starts from 98.
                        val valueSeed = (lengthSeed + 1).toByte()
                        advance = owner.getMethod(
                            unscrambleBytes(lengthSeed, valueSeed.toShort(), (valueSeed - 1).toByte().toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(
                        null,
                        encryptCursor,
                        encryptCursor,
                    )
                }
                val resultChars = CharArray(length)
                // The reset is required because the first pass left index at length. Without it
                // the second loop would not run and resultChars would stay zero-filled.
                encryptCursor.index = 0
                while (encryptCursor.index < charArray.size) {
                    val index = encryptCursor.index
                    // toInt followed by toChar keeps only the low 16 bits of each masked long.
                    resultChars[index] = timeStates[index].toInt().toChar()
                    val cache = MethodCache.methods
                    // This uses the same id as the first pass, so normally it is a cache hit and
                    // the fallback load only runs if the entry was absent.
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val owner = MethodCache.loadClass(
                            TextUtils.indexOf("", '0') + 47,
                            (TextUtils.indexOf("", "") + 43184).toChar(),
                            1106 - View.getDefaultSize(0, 0),
                        ) as Class<*>
                        val lengthSeed: Byte = 0
                        val valueSeed = (lengthSeed + 1).toByte()
                        advance = owner.getMethod(
                            unscrambleBytes(lengthSeed, valueSeed.toShort(), (valueSeed - 1).toByte().toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(
                        null,
                        encryptCursor,
                        encryptCursor,
                    )
                }
                return String(resultChars)
            } catch (e: Throwable) {
                // reflective failures are rethrown as their underlying cause
                throw e.cause ?: e
            }
        }

        /**
         * The seed is 38501 minus KeyEvent.getDeadChar(0, 0). Interning makes equal tags share one
         * String instance.
         */
        private fun clientTag(): String = decryptText("", 38501 - KeyEvent.getDeadChar(0, 0)).intern()
    }
}
