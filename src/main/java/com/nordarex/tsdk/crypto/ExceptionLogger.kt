/*
 * On each exception, decodes a message string and passes it, interned, to ErrorReporter.report;
 * the throwable itself is not passed on. The companion object holds the table, seed, keys and
 * modulo-128 counters that decodeString and decodeName read and update. decodeString looks up four
 * helper methods by reflection and builds each name through decodeName. It stores each Method in
 * ReflectionCache.methodCache under a fixed key, so later calls reuse the stored Method.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

import kotlin.math.sign

class ExceptionLogger internal constructor() : ExceptionHandlerBase() {
    override fun exceptionHandler(e: Throwable) {
        // The counters stay within 0..127. Starting from stateA 0, stateB becomes 75 here, and
        // stateA becomes (75 + 57) % 128 = 4 at the end of the method.
        stateB = (stateA + 75) % 128
        stateB % 2
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        // elapsedRealtimeNanos counts up from boot, so its sign is normally 1, which makes id
        // -1269038729.
        val id = -1269038728 - elapsedRealtimeNanos.sign
        // Color.rgb(0, 0, 0) returns the opaque-black int -16777216, so adding 16777216 makes the
        // salt character 0.
        val salt = (Color.rgb(0, 0, 0) + 16777216).toChar()
        val message = decodeString(id, "", "", "", salt)
        // The decoded message is the only array element. The two integer codes are negations of
        // each other, and the last argument is the current time truncated to Int.
        ErrorReporter.report(arrayOf<Any?>(message.intern()), 1429526349, -1429526349, System.currentTimeMillis().toInt())
        stateA = (stateB + 57) % 128
        stateA % 2
    }

    companion object {
        private var decodeTable: ByteArray? = null
        private var decodeSeed = 0

        private var decodeIndex = 0
        private var decodeIndexNext = 1

        private var stateA = 0

        private var stateB = 1

        /**
         * keyChar, keyLong and keyInt are each XORed with the same 64-bit mask and folded into
         * every character that decodeString produces.
         */
        private var keyChar = 48894.toChar()

        private var keyLong = 9170197046967877873L

        private var keyInt = 2000469758

        /**
         * init0 runs first to set the table and seed; the assignments after it repeat the starting
         * values given in the declarations.
         */
        init {
            init0()
            decodeIndex = 0
            decodeIndexNext = 1

            stateA = 0
            stateB = 1

            keyChar = 48894.toChar()
            keyLong = 9170197046967877873L
            keyInt = 2000469758

        }

        private fun init0() {
            decodeTable = ByteArray(0)
            decodeSeed = 217
        }

        // Rebuilds a reflective method name from the byte table.
        private fun decodeName(offset: Short, b: Short, b2: Byte): String {
            // The characters come from a running value that starts at 119 - offset; each further
            // character subtracts the next table byte from it.
            var value = 119 - offset
            val table = decodeTable
            var tableIndex = 3 - b2 * 3
            // size = 1 - 2b, so b = 0 gives a one-character name. The loop then returns before it
            // reads the table, which is why an empty table still works.
            val size = 1 - b * 2
            val cArr = ByteArray(size)
            if (table == null) value += -size
            var written = 0
            while (true) {
                val next = written + 1
                cArr[written] = value.toByte()
                tableIndex++
                if (next == size) {
                    return String(CharArray(size) { (cArr[it].toInt() and 0xFF).toChar() })
                }
                value += -table!![tableIndex]
                written = next
            }
        }

        // Decodes an obfuscated string; the key schedule runs through reflectively resolved helpers.
        private fun decodeString(id: Int, s: String, prevHex: String, numSalt: String, vSalt: Char): String {
            val counter = decodeIndex + 85
            decodeIndexNext = counter % 128
            counter % 2
            val saltedChars = numSalt.toCharArray()
            val next = decodeIndexNext + 29
            decodeIndex = next % 128
            next % 2
            val keyChars = prevHex.toCharArray()
            val cipherChars = s.toCharArray()

            // ctx is the state shared with the reflective helpers: its position drives the loop,
            // and its value is read after the helper calls.
            val ctx = DecodeBuffer()
            val ciphered = cipherChars.copyOf()
            val keys = keyChars.copyOf()

            // Only the first cipher character is salted. With the zero salt that exceptionHandler
            // passes, that character stays unchanged.
            ciphered[0] = (ciphered[0].code xor vSalt.code).toChar()
            keys[2] = (keys[2].code + id).toChar()
            // The output has one character per numSalt character, and the length of numSalt alone
            // bounds the loop.
            val decoded = CharArray(saltedChars.size)
            ctx.position = 0
            while (ctx.position < saltedChars.size) {
                val step = decodeIndexNext + 9
                decodeIndex = step % 128
                step % 2
                val firstIndex = try {
                    var method = ReflectionCache.methodCache.get(353130590)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(Drawable.resolveOpacity(0, 0) + 53,
                                KeyEvent.getDeadChar(0, 0).toChar(), 1053 - View.resolveSize(0, 0)) as Class<*>
                        method = cls.getMethod(decodeName(0, 0, 0), Any::class.java)
                        ReflectionCache.methodCache.put(353130590, method)
                    }
                    (method as Method).invoke(null, ctx) as Int
                } catch (t: Throwable) {
                    // Method.invoke wraps a helper's exception in InvocationTargetException.
                    // Rethrowing the cause brings out the helper's own exception, or t itself when
                    // there is no cause.
                    throw t.cause ?: t
                }
                val secondIndex = try {
                    var method = ReflectionCache.methodCache.get(-691465544)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(51 - ImageFormat.getBitsPerPixel(0),
                                (View.getDefaultSize(0, 0) + 31654).toChar(),
                                2113 - (ViewConfiguration.getWindowTouchSlop() shr 8)) as Class<*>
                        // With decodeSeed 217, b is 1 and b1 is 0, so the name is built by
                        // decodeName(1, 0, 0).
                        val b = (decodeSeed and 7).toByte()
                        val b1 = (b - 1).toByte()
                        method = cls.getMethod(decodeName(b.toShort(), b1.toShort(), b1), Any::class.java)
                        ReflectionCache.methodCache.put(-691465544, method)
                    }
                    (method as Method).invoke(null, ctx) as Int
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                // position % 4 takes the mixed value from the first four cipher characters in
                // turn, so ciphered must hold at least min(4, numSalt length) characters.
                val mixed = ciphered[ctx.position % 4].code * 32718
                val keyChar1 = keys[firstIndex]
                try {
                    var method = ReflectionCache.methodCache.get(-661413683)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(40 - TextUtils.indexOf("", ""),
                                (46320 - AndroidCharacter.getMirror('0').code).toChar(),
                                1700 - (ViewConfiguration.getEdgeSlop() shr 16)) as Class<*>
                        method = cls.getMethod(decodeName(53, 0, 0), Any::class.java,
                                Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(-661413683, method)
                    }
                    (method as Method).invoke(null, ctx, mixed, keyChar1.code)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                val mixed2 = ciphered[secondIndex].code * 32718
                val keyChar2 = keys[firstIndex]
                val charValue = try {
                    var method = ReflectionCache.methodCache.get(902311227)
                    if (method == null) {
                        val cls = ReflectionCache.loadClass(97 - AndroidCharacter.getMirror('0').code,
                                View.MeasureSpec.getSize(0).toChar(), TextUtils.getTrimmedLength("") + 2982) as Class<*>
                        method = cls.getMethod(decodeName(52, 0, 0), Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache.put(902311227, method)
                    }
                    (method as Method).invoke(null, mixed2, keyChar2.code) as Char
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
                keys[secondIndex] = charValue
                val current = ctx.value
                // Writing ctx.value back into ciphered makes each later character depend on
                // earlier rounds.
                ciphered[secondIndex] = current
                val position = ctx.position
                // The key terms are cut down in different ways. The keyInt term is cut to Int and
                // sign-extended back to Long, the keyChar term keeps only its low 16 bits, and the
                // final toChar keeps the low 16 bits of the whole XOR.
                decoded[position] = (current.code.toLong() xor saltedChars[position].code.toLong() xor
                        (keyLong xor -0x6d0b1d5f88c34102L) xor
                        (keyInt.toLong() xor -0x6d0b1d5f88c34102L).toInt().toLong() xor
                        (keyChar.code.toLong() xor -0x6d0b1d5f88c34102L).toInt().toChar().code.toLong()).toInt().toChar()
                ctx.position = position + 1
            }
            return String(decoded)
        }
    }
}
