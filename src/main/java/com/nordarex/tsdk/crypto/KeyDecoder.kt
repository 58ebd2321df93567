/*
 * Holds a 32-byte key and rebuilds strings from a shared char table. The constructor rejects any
 * other key length, calling decode for the error message only when the check fails. decode copies
 * a slice of the table after mapping it through a cached reflective method, then optionally chains
 * each char with a running mask, rotates the slice left, reverses it and subtracts a value from
 * each char, writing the string to result[0]. Every reflective lookup is cached in
 * ClassResolver.methodCache, with its name built by decodeName. The companion's init block must
 * fill keyBytes and charTable before decode runs.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

/**
 * The key bytes go to KeyBytesHolder; the length check below runs after that superclass
 * constructor.
 */
internal class KeyDecoder(key: ByteArray) : KeyBytesHolder(key) {
    init {
        // require evaluates the message lambda only on failure, so a 16-byte key throws
        // IllegalArgumentException and a 32-byte key never reaches decode.
        require(key.size == 32) {
            val message = arrayOfNulls<Any>(1)
            decode(true, intArrayOf(), "", message)
            (message[0] as String).intern()
        }
    }

    companion object {
        /**
         * Increments that decodeName adds after its first byte; a null value makes decodeName add
         * its offset to the first byte.
         */
        private var keyBytes: ByteArray? = null
        private var keySeed: Int = 0
        private var stateB: Int = 0
        private var stateA: Int = 1
        private var stateC: Int = 0
        private var index: Int = 1
        /**
         * Char source that decode slices; set by initCharTable.
         */
        private var charTable: CharArray? = null

        init {
            // Fills keyBytes and charTable before any KeyDecoder instance can call decode.
            initKeyBytes()
            initCharTable()
            val step = stateC + 115
            index = step % 128
            if (step % 2 == 0) {
                throw NullPointerException()
            }
        }

        /**
         * Rebuilds a string from a slice of the char table. data holds the slice start, its length,
         * a value subtracted from every char and a rotation count.
         */
        @JvmStatic
        private fun decode(
            isReversed: Boolean,
            data: IntArray,
            keyHex: String?,
            result: Array<Any?>
        ) {
            var step = stateA + 121
            stateB = step % 128
            var bytes: ByteArray? = null
            // Each char of keyHex becomes one byte; during masking, a byte equal to 1 selects the
            // first mask method for that position and any other value selects the second.
            if (keyHex != null) {
                step = stateB + 111
                stateA = step % 128
                if (step % 2 == 0) {
                    keyHex.toByteArray(Charsets.ISO_8859_1)
                    throw NullPointerException()
                }
                bytes = keyHex.toByteArray(Charsets.ISO_8859_1)
            }
            val cursor = Cursor()
            val pos = data[0]
            val size = data[1]
            val shift = data[2]
            val nibbleShift = data[3]

            var table = charTable
            // The table is mapped char by char through a cached static Int-to-Char method; the
            // mapped copy is local, so charTable keeps its stored chars.
            if (table != null) {
                val tableStep = stateB + 111
                stateA = tableStep % 128
                val length = table.size
                val decoded = CharArray(length)
                var i = 0
                while (i < length) {
                    val loopStep = stateA + 103
                    stateB = loopStep % 128
                    if (loopStep % 2 != 0) {
                        decoded[i] = try {
                            val cache = ClassResolver.methodCache
                            var method: Any? = cache[436394827]
                            if (method == null) {
                                val cls = ClassResolver.resolveClass(
                                    TextUtils.indexOf("", "") + 51,
                                    (TextUtils.getCapsMode("", 0, 0) + 15254).toChar(),
                                    424 - (ViewConfiguration.getEdgeSlop() shr 16)
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toShort(), zero.toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[436394827] = method
                            }
                            (method as Method).invoke(null, table[i].code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        i %= 0
                    } else {
                        decoded[i] = try {
                            val cache = ClassResolver.methodCache
                            var method: Any? = cache[436394827]
                            if (method == null) {
                                val cls = ClassResolver.resolveClass(
                                    Color.red(0) + 51,
                                    (15254 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                    TextUtils.indexOf("", '0') + 425
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toShort(), zero.toShort(), name)
                                method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                                cache[436394827] = method
                            }
                            (method as Method).invoke(null, table[i].code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        i++
                    }
                }
                table = decoded
            }
            var chars = CharArray(size)
            // The slice must fit the table: pos 4 and size 3 copy entries 4, 5 and 6, and a slice
            // past the table's end throws from arraycopy.
            System.arraycopy(table, pos, chars, 0, size)


            // Mask stage: each char is combined with mask by one of two cached Int-Int methods,
            // and that output becomes the mask for the next position, so every output depends on
            // all those before it.
            if (bytes != null) {
                val maskStep = stateB + 21
                stateA = maskStep % 128
                val masked = CharArray(size)
                cursor.position = 0
                // The starting mask is 1 or 0, depending on the parity of the counter sum.
                var mask = if (maskStep % 2 != 0) '\u0001' else '\u0000'
                while (true) {
                    val at = cursor.position
                    if (at >= size) {
                        chars = masked
                        break
                    }
                    val loopStep = stateB + 67
                    stateA = loopStep % 128
                    if (bytes[at].toInt() == 0x1) {
                        masked[at] = try {
                            val cache = ClassResolver.methodCache
                            var method: Any? = cache[927710185]
                            if (method == null) {
                                val first = 34 - (ViewConfiguration.getLongPressTimeout() shr 16)
                                val second = (ViewConfiguration.getJumpTapTimeout() shr 16).toChar()
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val cls = ClassResolver.resolveClass(
                                    first,
                                    second,
                                    (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1) + 1193
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toShort(), (zero + 1).toByte().toShort(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, chars[at].code, mask.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    } else {
                        masked[at] = try {
                            val cache = ClassResolver.methodCache
                            var method: Any? = cache[2014389375]
                            if (method == null) {
                                val first = TextUtils.lastIndexOf("", '0', 0) + 70
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ClassResolver.resolveClass(
                                    first,
                                    ((if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 32226).toChar(),
                                    934 - ExpandableListView.getPackedPositionGroup(0L)
                                ) as Class<*>
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(zero, zero.toShort(), (zero.toInt() or 0x13).toByte().toShort(), name)
                                method = cls.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache[2014389375] = method
                            }
                            (method as Method).invoke(null, chars[at].code, mask.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    // Chaining step: the char just produced is the mask for the next call.
                    mask = masked[cursor.position]
                    // advances the cursor
                    try {
                        val cache = ClassResolver.methodCache
                        var method: Any? = cache[625315228]
                        if (method == null) {
                            method = (ClassResolver.resolveClass(
                                Gravity.getAbsoluteGravity(0, 0) + 51,
                                View.getDefaultSize(0, 0).toChar(),
                                TextUtils.getCapsMode("", 0, 0) + 41
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }


            // Left rotation by nibbleShift, which must not exceed size or split turns negative and
            // arraycopy throws. Example: size 5 and nibbleShift 2 turn abcde into cdeab.
            if (nibbleShift > 0x0) {
                val temp = CharArray(size).apply { System.arraycopy(chars, 0, this, 0, size) }
                val split = size - nibbleShift
                System.arraycopy(temp, 0, chars, split, nibbleShift)
                System.arraycopy(temp, nibbleShift, chars, 0, split)
            }


            // Reversal: output i takes input size-1-i, so cdeab becomes baedc.
            if (isReversed) {
                val reversed = CharArray(size)
                var i = 0x0
                while (true) {
                    cursor.position = i
                    i = cursor.position
                    if (i >= size) {
                        chars = reversed
                        break
                    }
                    val loopStep = stateB + 111
                    stateA = loopStep % 128
                    if (loopStep % 2 == 0) {
                        reversed[i] = chars[(size - i) % 0]
                        i /= 0
                        continue
                    }
                    reversed[i] = chars[size - i - 0x1]
                    i++
                }
            }


            // Subtracts data[2] from each char code, with the result wrapping into the 16-bit Char
            // range; code 97 minus 1 gives 96.
            if (shift > 0x0) {
                var i = 0
                while (true) {
                    cursor.position = i
                    i = cursor.position
                    if (i >= size) {
                        break
                    }
                    val loopStep = stateA + 101
                    stateB = loopStep % 128
                    if (loopStep % 2 != 0) {
                        chars[i] = (chars[i].code shl data[3]).toChar()
                        i %= 1
                        continue
                    }
                    chars[i] = (chars[i].code - data[2]).toChar()
                    i++
                }
            }

            // Callers read result[0] and cast it to String.
            result[0x0] = String(chars)
        }

        @JvmStatic
        private fun decodeName(start: Byte, lengthSeed: Short, valueSeed: Short, result: Array<Any?>) {
            var offset = 3 - start * 4
            var value = valueSeed * 3 + 65
            val length = 1 - lengthSeed * 3
            val source = keyBytes
            val out = ByteArray(length)
            val last = length - 1
            var at = 0
            if (source == null) {
                value = offset + value
            }
            while (true) {
                out[at] = value.toByte()
                offset++
                if (at == last) {
                    // one char per byte, high byte zero
                    result[0] = String(out, Charsets.ISO_8859_1)
                    return
                }
                at++
                value = source!![offset] + value
            }
        }

        @JvmStatic
        private fun initKeyBytes() {
            // Sets an empty keyBytes; decodeName reads it only for names longer than one byte.
            keyBytes = byteArrayOf()
            keySeed = 226
        }

        @JvmStatic
        private fun initCharTable() {
            charTable = charArrayOf()
        }
    }
}
