package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * Registers two scheme-specific entries on a [DecoderHandle]; the entry keys are decoded at runtime.
 */
internal class ReflectiveHookAction(
    private val scheme: CardScheme,
) : (DecoderHandle) -> Unit {
    override fun invoke(me: DecoderHandle) {
        val first = arrayOfNulls<Any>(1)
        decode(true, intArrayOf(), "", first)
        val firstKey = (first[0] as String).intern()
        val current = scheme
        DecoderHandle.dispatch(
            arrayOf<Any?>(
                me,
                firstKey,
                CardScheme.dispatch(arrayOf<Any?>(current), 1171047451, -1171047451, System.identityHashCode(current)) as String,
            ),
            1329283627,
            -1329283627,
            System.identityHashCode(me),
        )
        val second = arrayOfNulls<Any>(1)
        decode(true, intArrayOf(), "", second)
        val secondKey = (second[0] as String).intern()
        DecoderHandle.dispatch(
            arrayOf<Any?>(me, secondKey, HookRegistry.valueFor(scheme)),
            1757012768,
            -1757012763,
            System.identityHashCode(me),
        )
    }

    companion object {
        private var keyChars: CharArray? = charArrayOf()
        private var keyPlain: ByteArray? = byteArrayOf()

        /**
         * Decodes a string from the key table: maps the table through a reflective call, takes a slice,
         * optionally chains it with the byte mask, then rotates, reverses and shifts it.
         */
        private fun decode(dry: Boolean, state: IntArray, encoded: String?, out: Array<Any?>) {
            val mask = encoded?.toByteArray(charset(""))
            val cursor = DecodeCursor()
            val classNameId = state[0]
            val classNameLen = state[1]
            val numericLen = state[2]
            val stringLen = state[3]
            var table = keyChars
            if (table != null) {
                val plain = CharArray(table.size)
                var i = 0
                while (i < table.size) {
                    val c = table[i]
                    val decoded = try {
                        val cache = ClassResolver.methodCache
                        var method: Any? = cache[436394827]
                        if (method == null) {
                            val owner = ClassResolver.resolve(
                                51 - (ViewConfiguration.getScrollBarFadeDuration() shr 16),
                                (Process.getGidForName("") + 15255).toChar(),
                                424 - View.MeasureSpec.getSize(0),
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x13, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[436394827] = method
                        }
                        (method as Method).invoke(null, c.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    plain[i] = decoded
                    i++
                }
                table = plain
            }
            var chars = CharArray(classNameLen)
            System.arraycopy(table, classNameId, chars, 0, classNameLen)
            if (mask != null) {
                val masked = CharArray(classNameLen)
                cursor.index = 0
                var previous = '\u0000'
                while (true) {
                    val index = cursor.index
                    if (index >= classNameLen) {
                        chars = masked
                        break
                    }
                    if (mask[index].toInt() != 1) {
                        val c = chars[index]
                        masked[index] = try {
                            val cache = ClassResolver.methodCache
                            var method: Any? = cache[2014389375]
                            if (method == null) {
                                val owner = ClassResolver.resolve(
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 69,
                                    (ExpandableListView.getPackedPositionChild(0L) + 32227).toChar(),
                                    934 - (Process.myTid() shr 22),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                cache[2014389375] = method
                            }
                            (method as Method).invoke(null, c.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        val c = chars[index]
                        masked[index] = try {
                            val cache = ClassResolver.methodCache
                            var method: Any? = cache[927710185]
                            if (method == null) {
                                val owner = ClassResolver.resolve(
                                    (ViewConfiguration.getScrollDefaultDelay() shr 16) + 34,
                                    (ViewConfiguration.getKeyRepeatTimeout() shr 16).toChar(),
                                    1194 - View.MeasureSpec.getSize(0),
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 0x12, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType,
                                )
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, c.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    previous = masked[cursor.index]
                    // advances the cursor
                    try {
                        val cache = ClassResolver.methodCache
                        var method: Any? = cache[625315228]
                        if (method == null) {
                            method = (
                                ClassResolver.resolve(
                                    AndroidCharacter.getMirror('0').code + 3,
                                    (KeyEvent.getMaxKeyCode() shr 16).toChar(),
                                    ExpandableListView.getPackedPositionChild(0L) + 42,
                                ) as Class<*>
                                ).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }
            if (stringLen > 0) {
                val copy = CharArray(classNameLen)
                System.arraycopy(chars, 0, copy, 0, classNameLen)
                val split = classNameLen - stringLen
                System.arraycopy(copy, 0, chars, split, stringLen)
                System.arraycopy(copy, stringLen, chars, 0, split)
            }
            if (dry) {
                val reversed = CharArray(classNameLen)
                cursor.index = 0
                while (cursor.index < classNameLen) {
                    reversed[cursor.index] = chars[classNameLen - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            if (numericLen > 0) {
                cursor.index = 0
                while (cursor.index < classNameLen) {
                    chars[cursor.index] = (chars[cursor.index].code - numericLen).toChar()
                    cursor.index++
                }
            }
            out[0] = String(chars)
        }

        /** Decodes a reflective method name from [keyPlain]. */
        private fun decodeName(first: Int, second: Int, third: Int, out: Array<Any?>) {
            val source = keyPlain
            var position = 3 - first * 4
            val length = 1 - second * 3
            var value = 122 - third * 3
            val bytes = ByteArray(length)
            var count = 0
            if (source == null) {
                value = position + length
            }
            while (true) {
                bytes[count] = value.toByte()
                count++
                position++
                if (count == length) {
                    // high byte 0: every char takes the low 8 bits of its byte
                    out[0] = String(CharArray(length) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                value = source!![position] + value
            }
        }
    }
}
