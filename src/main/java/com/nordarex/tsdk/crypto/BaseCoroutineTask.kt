/*
 * Holds an abstract task whose execute makes one RPC call and hands the response status to a
 * subclass hook. It also holds a companion helper that rebuilds a string from a character table.
 * The helper first maps every table char through a method found by reflection and copies a slice
 * of the result. It can then chain each char with the previous output through one of two more
 * reflected methods. Last it rotates the slice, may reverse it and may subtract an offset.
 * Reflected methods are stored in ReflectionRegistry.methodCache under fixed integer keys so later
 * calls reuse them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import kotlin.math.sign

abstract class BaseCoroutineTask(
    owner: UniqueOwnerTag,
    collaborator: RpcCaller,
    requestBuilder: RequestBuilder,
) : AbstractTransactionListener(owner, collaborator, requestBuilder) {

    /**
     * Final, so every subclass keeps this dispatch. Any status other than SUCCESS, BUSY or ERROR
     * throws InvalidArgument with 32 and the response's raw code.
     */
    final override suspend fun execute(): EventResult {
        val response = getRpcCaller().call()

        return when (response.status()) {
            DeviceResponseEnum.SUCCESS -> onSuccess()
            DeviceResponseEnum.BUSY -> onBusy()
            DeviceResponseEnum.ERROR -> onError(response)
            else -> throw InvalidArgument(32, response.rawCode().toString())
        }
    }

    companion object {
        /**
         * Byte source for decodeName. It is read from the computed keyIndex onward, one byte per
         * name character after the first.
         */
        private var keyBytes: ByteArray? = byteArrayOf()

        /**
         * Masked at the two lookups below to derive the prefix handed to decodeName.
         */
        private var keyOffset: Int = 0xDB
        /**
         * The table is built at this same size, so params[0] + params[1] must not exceed it or the
         * slice copy throws.
         */
        private val sampleTable = charArrayOf()

        /**
         * params[0] is the slice start, params[1] its length, params[2] a code offset to subtract
         * and params[3] a left rotation. A null input skips the chaining step.
         */
        internal fun decryptString(decrypt: Boolean, params: IntArray, input: String?): String {
            val encodedBytes = input?.toByteArray(Charsets.ISO_8859_1)
            val cursor = DecodeCursor()

            val idx = params[0]
            val len = params[1]
            val shift = params[3]

            // Map every table char through a reflectively resolved function
            val table = CharArray(sampleTable.size)
            for (i in sampleTable.indices) {
                table[i] = try {
                    val methodCache = ReflectionRegistry.methodCache
                    // On a cache miss the class is loaded and the method resolved once, then
                    // stored under the same key.
                    var method = methodCache[436394827]
                    if (method == null) {
                        val owner = ReflectionRegistry.loadClass(
                            ImageFormat.getBitsPerPixel(0) + 52,
                            (15254 - (ViewConfiguration.getLongPressTimeout() shr 16)).toChar(),
                            Gravity.getAbsoluteGravity(0, 0) + 424
                        ) as Class<*>
                        method = owner.getMethod(decodeName(0, 0, 0), Int::class.javaPrimitiveType)
                        methodCache[436394827] = method
                    }
                    (method as Method).invoke(null, sampleTable[i].code) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflection wrapper so callers see the invoked method's own
                    // exception.
                    throw e.cause ?: e
                }
            }

            val length = len
            var result = CharArray(length)

            // Extract substring from master table
            System.arraycopy(table, idx, result, 0, length)

            // Chain each char with the previous output; the input byte selects the function
            if (encodedBytes != null) {
                val decoded = CharArray(length)
                var previous = '\u0000'
                cursor.index = 0
                // The index only moves when the reflected method below advances the cursor. The
                // loop depends on that call to end.
                while (cursor.index < length) {
                    val pos = cursor.index
                    decoded[pos] = try {
                        val methodCache = ReflectionRegistry.methodCache
                        // Bytes are read by position, so the input must encode to at least length
                        // bytes in ISO_8859_1. A byte equal to 1 selects the second function.
                        if (encodedBytes[pos].toInt() != 1) {
                            var method = methodCache[2014389375]
                            if (method == null) {
                                val owner = ReflectionRegistry.loadClass(
                                    69 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                                    ((ViewConfiguration.getScrollBarSize() shr 8) + 32226).toChar(),
                                    (ViewConfiguration.getScrollBarSize() shr 8) + 934
                                ) as Class<*>
                                val prefix = (keyOffset and 0x37).toByte()
                                method = owner.getMethod(
                                    decodeName(prefix, 0, 0),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                methodCache[2014389375] = method
                            }
                            (method as Method).invoke(null, result[pos].code, previous.code) as Char
                        } else {
                            var method = methodCache[927710185]
                            if (method == null) {
                                val owner = ReflectionRegistry.loadClass(
                                    SystemClock.uptimeMillis().sign + 33,
                                    View.MeasureSpec.getSize(0).toChar(),
                                    TextUtils.getOffsetBefore("", 0) + 1194
                                ) as Class<*>
                                // The low bits 0 and 2 of keyOffset give the prefix, and lengthArg
                                // is one less. With keyOffset at its initial 0xDB these are 1 and
                                // 0.
                                val prefix = (keyOffset and 5).toByte()
                                val lengthArg = (prefix - 1).toByte()
                                method = owner.getMethod(
                                    decodeName(prefix, lengthArg.toShort(), lengthArg),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                methodCache[927710185] = method
                            }
                            (method as Method).invoke(null, result[pos].code, previous.code) as Char
                        }
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The chain carries the decoded output char into the next step, not the raw
                    // table char.
                    previous = decoded[cursor.index]

                    // Advances the cursor
                    try {
                        val methodCache = ReflectionRegistry.methodCache
                        var method = methodCache[625315228]
                        if (method == null) {
                            // The resolved method is invoked with the cursor as both arguments.
                            method = (ReflectionRegistry.loadClass(
                                KeyEvent.getModifierMetaStateMask().toByte() + 52,
                                View.resolveSizeAndState(0, 0, 0).toChar(),
                                (KeyEvent.getMaxKeyCode() shr 16) + 41
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methodCache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = decoded
            }

            // Rotate left by shift
            if (shift > 0) {
                val tempRot = CharArray(length)
                System.arraycopy(result, 0, tempRot, 0, result.size)
                // Example with "abcde" and shift 2: idx2 is 3. "ab" moves to positions 3..4 and
                // "cde" to 0..2, giving "cdeab". A shift larger than the length makes the copies
                // throw.
                val idx2 = result.size - shift
                System.arraycopy(tempRot, 0, result, idx2, shift)
                System.arraycopy(tempRot, shift, result, 0, idx2)
            }

            // Reverse string if decrypt mode = true
            if (decrypt) {
                // Reversal runs after the rotation, so swapping these two steps changes the
                // output.
                result = result.reversedArray()
            }

            // Subtract 'offset' stored in param[2]
            val offset = params[2]
            if (offset > 0) {
                for (i in result.indices) {
                    // Example: 'd' (100) with offset 3 becomes 'a' (97). A zero or negative offset
                    // leaves the chars unchanged.
                    result[i] = (result[i].code - offset).toChar()
                }
            }

            return String(result)
        }

        /**
         * Builds a name of length * 3 + 1 chars. The first char is the start value, and each later
         * char subtracts the next keyBytes entry from the running value. For example, length 1
         * gives 4 chars and uses 3 key bytes, starting at 4 - offset * 2.
         */
        private fun decodeName(prefix: Byte, length: Short, offset: Byte): String {
            var keyIndex = 4 - offset * 2
            val totalLen = (length * 3) + 1
            val key = keyBytes

            val buffer = ByteArray(totalLen)
            val last = totalLen - 1
            // When keyBytes is non-null, the start value is prefix * 3 + 'A'.code. When it is
            // null, the start value comes from the last index and keyIndex instead.
            var value = if (key == null) -last + keyIndex++ else (prefix * 3) + 'A'.code

            var i = 0
            while (true) {
                buffer[i] = value.toByte()
                // The break comes before the subtraction, so a one-char name never reads the key.
                if (i == last) break
                value -= key!![keyIndex++]
                i++
            }

            // Bytes widen to chars with a zero high byte
            return String(CharArray(totalLen) { (buffer[it].toInt() and 0xFF).toChar() })
        }

    }
}
