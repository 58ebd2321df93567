/*
 * Wraps a UUID as a session identity and gives BaseCipher a key string produced by decryptChars on
 * every construction. decryptChars reads a slice of emptyChars and passes each char code through
 * one cached reflective method. It combines that result with the position, keyLong and a char key
 * through a second method, and advances a shared Position through a third. A second pass narrows
 * the stored longs to chars before interning. unscrambleBytes derives each method name from small
 * seeds, and MethodCache.methods keeps resolved methods so that reflection runs once per id.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID
import kotlin.math.sign

/**
 * sessionTag() runs for each new instance, so the key string is rebuilt on every construction.
 */
internal class SessionIdentity(
    private val identity: UUID,
) : BaseCipher(keyY = sessionTag()) {
    fun getIdentityValue(): UUID = identity

    companion object {
        /**
         * Source characters, read at offset + i by decryptChars, so that index must stay inside
         * the array.
         */
        private val emptyChars: CharArray = charArrayOf()
        private val byteTable: ByteArray = byteArrayOf()
        /**
         * Masked to produce name seeds. 183 and 1 gives 1, and 183 and 0xA gives 2, since bit 1 is
         * set and bit 3 is clear.
         */
        private val nameSeed: Int = 183
        /**
         * Passed unchanged as the third long argument to the combining method.
         */
        private val keyLong: Long = 2475162607571459516L

        /**
         * Builds 1 - lengthSeed*2 bytes, starting from valueSeed + 99 and adding byteTable entries
         * from offset offsetSeed*2 + 4. Every call here passes lengthSeed 0, so each name is one
         * byte and the table is never read.
         */
        private fun unscrambleBytes(valueSeed: Byte, lengthSeed: Byte, offsetSeed: Int): String {
            val table = byteTable
            var key = valueSeed + 99
            val length = 1 - lengthSeed * 2
            var cursor = offsetSeed * 2 + 4
            val result = ByteArray(length)
            val last = length - 1
            var i = 0
            while (true) {
                result[i] = key.toByte()
                if (i == last) {
                    // every byte becomes one char with a zero high byte
                    return String(CharArray(result.size) { (result[it].toInt() and 0xFF).toChar() })
                }
                // Entries are added, and the running Int is cut to its low byte when stored.
                key += table[cursor++]
                i++
            }
        }

        /**
         * length is the number of chars produced and offset is where reading starts in emptyChars.
         * key is passed as an int to every combining call.
         */
        private fun decryptChars(
            length: Int,
            offset: Int,
            key: Char
        ): String {
            try {
                val position = Position()
                // Holds one long per output char, filled in the first loop and narrowed in the
                // second.
                val timeStates = LongArray(length)
                position.index = 0
                // the reflectively resolved methods are cached by id; the last one advances position.index
                while (position.index < length) {
                    val i = position.index
                    val offset1 = emptyChars[offset + i]
                    val cache = MethodCache.methods
                    var varDecrypt = cache[1073987954]
                    if (varDecrypt == null) {
                        val owner = MethodCache.loadClass(
                            35 - TextUtils.getOffsetBefore("", 0),
                            (54970 - AndroidCharacter.getMirror('0').code).toChar(),
                            2692 - ImageFormat.getBitsPerPixel(0),
                        ) as Class<*>
                        // valueSeed is 1 and lengthSeed is 0, giving a one-byte name that starts
                        // from 100.
                        val valueSeed = (nameSeed and 1).toByte()
                        val lengthSeed = (valueSeed - 1).toByte()
                        varDecrypt = owner.getMethod(
                            unscrambleBytes(valueSeed, lengthSeed, lengthSeed.toInt()),
                            Int::class.javaPrimitiveType,
                        )
                        cache[1073987954] = varDecrypt
                    }
                    // A static method taking one int, whose long result becomes the first argument
                    // of the combining call.
                    val timeParam = (varDecrypt as Method).invoke(null, offset1.code) as Long
                    val offsetLongParam: Long = position.index.toLong()
                    var varMutate = cache[1625422853]
                    if (varMutate == null) {
                        val owner = MethodCache.loadClass(
                            47 - (Process.getThreadPriority(0) + 20 shr 6),
                            (60672 - ExpandableListView.getPackedPositionGroup(0L)).toChar(),
                            2432 - Process.getElapsedCpuTime().sign,
                        ) as Class<*>
                        // Both seeds are 0, giving a one-byte name that starts from 99.
                        val valueSeed: Byte = 0
                        val lengthSeed = valueSeed
                        varMutate = owner.getMethod(
                            unscrambleBytes(valueSeed, lengthSeed, lengthSeed.toInt()),
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Long::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                        )
                        cache[1625422853] = varMutate
                    }
                    // Arguments are the transformed code, the current position, keyLong and key as
                    // an int. The long it returns is stored as is.
                    val result1 = (varMutate as Method).invoke(null, timeParam, offsetLongParam, keyLong, key.code) as Long
                    timeStates[i] = result1
                    var varObs = cache[-9173745]
                    if (varObs == null) {
                        val owner = MethodCache.loadClass(
                            38 - View.resolveSize(0, 0),
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            896 - (ViewConfiguration.getKeyRepeatDelay() shr 16),
                        ) as Class<*>
                        // valueSeed is 2 and lengthSeed is 0, giving a one-byte name that starts
                        // from 101.
                        val valueSeed = (nameSeed and 0xA).toByte()
                        val lengthSeed = (valueSeed - 2).toByte()
                        varObs = owner.getMethod(
                            unscrambleBytes(valueSeed, lengthSeed, lengthSeed.toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[-9173745] = varObs
                    }
                    (varObs as Method).invoke(null, position, position)
                }
                val resultChars = CharArray(length)
                // Reset because the first loop left index at length, and without it no char would
                // be written.
                position.index = 0
                while (position.index < length) {
                    val i = position.index
                    // Only the low 16 bits of each long survive the narrowing.
                    resultChars[i] = timeStates[i].toInt().toChar()
                    val cache = MethodCache.methods
                    var varObs = cache[-9173745]
                    if (varObs == null) {
                        val owner = MethodCache.loadClass(
                            38 - ExpandableListView.getPackedPositionGroup(0L),
                            View.combineMeasuredStates(0, 0).toChar(),
                            895 - Process.getGidForName(""),
                        ) as Class<*>
                        val valueSeed = (nameSeed and 0xA).toByte()
                        val lengthSeed = (valueSeed - 2).toByte()
                        varObs = owner.getMethod(
                            unscrambleBytes(valueSeed, lengthSeed, lengthSeed.toInt()),
                            Any::class.java,
                            Any::class.java,
                        )
                        cache[-9173745] = varObs
                    }
                    (varObs as Method).invoke(null, position, position)
                }
                return String(resultChars)
            } catch (e: Throwable) {
                // reflective failures are rethrown as their underlying cause
                throw e.cause ?: e
            }
        }

        /**
         * For a pid below 2^22 the length is 37. The offset is 0 whenever elapsed realtime is
         * positive, and the key is char 0 for any tap timeout below 65536.
         */
        private fun sessionTag(): String {
            return decryptChars(
                (Process.myPid() shr 22) + 37,
                SystemClock.elapsedRealtime().sign - 1,
                (ViewConfiguration.getTapTimeout() shr 16).toChar(),
            ).intern()
        }
    }
}
