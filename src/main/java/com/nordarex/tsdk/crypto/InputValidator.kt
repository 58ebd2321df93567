/*
 * Validates terminal input. validateCode logs and throws a TerminalException with error code 13
 * when a code is not exactly 12 characters long or does not match a pattern. validatePayloadSize
 * only logs when a payload is larger than 1024 bytes and never throws. All messages and the
 * pattern come from decrypt. decrypt transforms two-character blocks over 16 rounds, using
 * functions it loads through ReflectionCache by integer keys. The four key characters are set in
 * init before decrypt can use them.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method

object InputValidator {

    private const val KEY_MASK = -0x7380e4730d2d6b77L

    @JvmStatic
    fun validateCode(code: String) {
        // The length check runs first, so a code of the wrong length fails with its own message
        // and the regular expression is never built.
        if (code.length != 12) {
            val e = TerminalException(13, decrypt("", 14).intern() + code, null)
            StringLogger.log(arrayOf<Any?>(e), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw e
        }
        // The Regex is built again on every call, and matches succeeds only if the entire code
        // fits the pattern, not just part of it.
        if (!Regex(decrypt("", 14).intern()).matches(code)) {
            val e = TerminalException(13, decrypt("", 18).intern() + code, null)
            StringLogger.log(arrayOf<Any?>(e), -1304418534, 1304418538, System.currentTimeMillis().toInt())
            throw e
        }
    }

    @JvmStatic
    fun validatePayloadSize(payload: ByteArray) {
        // A payload of exactly 1024 bytes passes silently. A larger one is logged with its size,
        // and the method returns normally either way.
        if (payload.size > 1024) {
            StringLogger.log(
                arrayOf<Any?>(LogTag.PAYLOAD, decrypt("", 64).intern() + payload.size),
                1279142386, -1279142377, System.currentTimeMillis().toInt()
            )
        }
    }

    private val encodedBytes: ByteArray = byteArrayOf()
    private var keyIndex = 219

    private var keyCharA: Char = '\u0000'
    private var keyCharB: Char = '\u0000'
    private var keyCharC: Char = '\u0000'
    private var keyCharD: Char = '\u0000'

    /**
     * The object initializer runs once, on first access, so the key characters hold their values
     * before either validator calls decrypt.
     */
    init {
        initKeyChars()
    }

    private fun initKeyChars() {
        keyCharA = '\uff39'
        keyCharB = '\u2690'
        keyCharC = '\u36cc'
        keyCharD = '\uf973'
    }

    // Decodes an obfuscated string two chars at a time; each of the 16 rounds per pair
    // is evaluated by a reflectively loaded function, and the cursor is advanced the same way.
    private fun decrypt(encoded: String, length: Int): String {
        val input = encoded.toCharArray()
        val cursor = DecryptCursor()
        val output = CharArray(input.size)
        cursor.index = 0
        val block = CharArray(2)
        // The loop never advances cursor.index itself. It moves only through the reflective call
        // at the end of each pass, which receives the cursor as both arguments.
        while (cursor.index < input.size) {
            var position = cursor.index
            block[0] = input[position]
            position++
            block[1] = input[position]
            // sum starts at 58224 and drops by 40503 after each round, so round two uses 17721 and
            // round three uses -22782.
            var sum = 58224
            for (round in 0 until 16) {
                val right = block[1]
                val left = block[0]
                val leftMix = (left.code + sum) xor
                        ((left.code shl 4) + (keyCharB.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val leftShift = left.code ushr 5
                val newRight = try {
                    val methods = ReflectionCache.methods
                    // The Method is looked up once, cached under this key and then reused. Both
                    // half-updates of every round call this same function.
                    var method = methods.get(278554171)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(43, 52893.toChar(), 339) as Class<*>
                        method = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods.put(278554171, method)
                    }
                    (method as Method).invoke(null, right.code, leftMix, leftShift, keyCharA.code) as Char
                } catch (e: Throwable) {
                    // Method.invoke wraps exceptions thrown by the target, so rethrowing the cause
                    // surfaces the original error.
                    throw e.cause ?: e
                }
                block[1] = newRight
                // The right half is replaced first and its new value feeds rightMix, so the two
                // half-updates within a round depend on this order.
                val currentLeft = block[0]
                val rightMix = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (keyCharC.code.toLong() xor KEY_MASK).toInt().toChar().code)
                val rightShift = newRight.code ushr 5
                val newLeft = try {
                    val methods = ReflectionCache.methods
                    var method = methods.get(278554171)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(43, 52893.toChar(), 339) as Class<*>
                        method = owner.getMethod(
                            "",
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        methods.put(278554171, method)
                    }
                    (method as Method).invoke(null, currentLeft.code, rightMix, rightShift, keyCharD.code) as Char
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                block[0] = newLeft
                sum -= 40503
            }
            val index = cursor.index
            // Each block fills two adjacent slots at the cursor position of the array sized to the
            // input.
            output[index] = block[0]
            output[index + 1] = block[1]
            try {
                val methods = ReflectionCache.methods
                var method = methods.get(575768547)
                if (method == null) {
                    val owner = ReflectionCache.loadClass(39, 0.toChar(), 1740) as Class<*>
                    method = owner.getMethod(decodeName(0, 0, 0), Any::class.java, Any::class.java)
                    methods.put(575768547, method)
                }
                (method as Method).invoke(null, cursor, cursor)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }
        // Only the first length characters are returned, so the caller's number sets the result
        // length.
        return String(output, 0, length)
    }

    // Builds a method name from the encoded byte table (each char is the byte with a zero high byte).
    private fun decodeName(first: Short, second: Short, third: Byte): String {
        // With all arguments 0, size is 1, so one byte of value 110 is written and the method
        // returns before reading the table.
        var index = 4 - third * 4
        var value = 110 - first * 2
        val table = encodedBytes
        val size = second * 2 + 1
        val out = ByteArray(size)
        var position = -1
        val last = size - 1
        while (true) {
            position++
            out[position] = value.toByte()
            if (position == last) {
                // Masking with 0xFF maps each byte to a character from 0 to 255 instead of
                // sign-extending negative bytes.
                return String(CharArray(out.size) { (out[it].toInt() and 0xFF).toChar() })
            }
            // Each following byte is the previous value minus the next table entry, so the table
            // holds differences between successive bytes.
            value += -table[index]
            index++
        }
    }
}
