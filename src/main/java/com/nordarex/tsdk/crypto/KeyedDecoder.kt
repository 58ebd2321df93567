package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method

/**
 * Holds key bytes that must be at least as long as [KeySizes] requires for the binding's key kind.
 */
class KeyedDecoder(
    private val keyData: ByteArray,
    cryptoEngine: Binding
) {

    companion object {

        private val emptyStringInBytes: ByteArray? = byteArrayOf()

        private const val keyOffset = 122

        // Bookkeeping counters; their parity decides which branches are taken.
        private var decodeParity = 0
        private var decodeCounter = 1
        private var readCounter = 0
        private var readParity = 1

        private var decodeKey = -3989503115459804230L

        private fun decode(text: String?, seed: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (text == null) {
                chars = null
            } else {
                val step = decodeCounter + 37
                decodeParity = step % 128
                if (step % 2 == 0) {
                    chars = text.toCharArray()
                } else {
                    text.toCharArray()
                    throw ArithmeticException("/ by zero")
                }
            }
            val state = DecoderState()
            val decoded = DecoderState.prepare(decodeKey xor 0x25344a1df206043bL, chars, seed)
            state.index = 4
            var failure: Throwable
            while (true) {
                val index = state.index
                if (index >= decoded.size) {
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val step = decodeParity + 13
                decodeCounter = step % 128
                val offset = index - 4
                state.offset = offset
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val position = offset.toLong()
                val key = decodeKey
                val cache: MutableMap<Any?, Any?>
                val decodedChar: Char
                try {
                    val callArgs = arrayOfNulls<Any>(3)
                    callArgs[2] = key
                    callArgs[1] = position
                    callArgs[0] = mixed
                    cache = ReflectionCache.methods
                    var method = cache[-45983516]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            View.combineMeasuredStates(0, 0) + 35,
                            (View.MeasureSpec.makeMeasureSpec(0, 0) + 54922).toChar(),
                            2693 - Color.alpha(0)
                        ) as Class<*>
                        val low: Byte = -1
                        val high = (low + 1).toByte()
                        val nameOut = arrayOfNulls<Any>(1)
                        decodeName(low, high.toShort(), high, nameOut)
                        val name = nameOut[0] as String
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(name, longType, longType, longType)
                        cache[-45983516] = method
                    }
                    decodedChar = (method as Method).invoke(null, *callArgs) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                decoded[index] = decodedChar
                try {
                    val callArgs = arrayOfNulls<Any>(2)
                    callArgs[1] = state
                    callArgs[0] = state
                    var method = cache[2129558084]
                    if (method == null) {
                        val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                        method = (ReflectionCache.loadClass(
                            51 - KeyEvent.normalizeMetaState(0),
                            (AndroidCharacter.getMirror('0').code - 48).toChar(),
                            93 - (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[2129558084] = method
                    }
                    (method as Method).invoke(null, *callArgs)
                    continue
                } catch (e: Throwable) {
                    failure = e
                }
                break
            }
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        private fun decodeName(start: Byte, half: Short, base: Byte, out: Array<Any?>) {
            var index = start + 4
            val table = emptyStringInBytes
            val length = 1 - half * 2
            var value = 113 - base * 4
            val bytes = ByteArray(length)
            var position: Int
            if (table == null) {
                value = index + -value
                position = 0
            } else {
                position = 0
            }
            while (true) {
                bytes[position] = value.toByte()
                position++
                if (position == length) {
                    // High byte 0: each byte becomes the char with the same unsigned value.
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                index++
                value += -table!![index]
            }
        }

    }

    init {
        val length = keyData.size
        if (length >= KeySizes.lookup(
                arrayOf<Any?>(cryptoEngine.keyKind()), -527897130, 527897130,
                System.currentTimeMillis().toInt()
            ) as Int
        ) {
            if (keyData.size > Int.MAX_VALUE) {
                val seed = -Process.getGidForName("")
                val out = arrayOfNulls<Any>(1)
                decode("", seed, out)
                throw KeyDataException((out[0] as String).intern())
            }
        } else {
            val seed = 1 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val out = arrayOfNulls<Any>(1)
            decode("", seed, out)
            throw KeyDataException((out[0] as String).intern())
        }
    }

    val keyBytesView: ByteArray
        get() {
            val start = readCounter
            val step = start + 23
            readParity = step % 128
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val bytes = keyData
            readParity = (start + 13) % 128
            return bytes
        }

}
