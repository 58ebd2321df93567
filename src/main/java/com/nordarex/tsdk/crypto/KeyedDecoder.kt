/*
 * Checks and holds key material, and rebuilds text from encoded data on demand. KeyedDecoder's
 * constructor requires the key to be at least the length KeySizes.lookup gives for the binding's
 * key kind; a shorter key makes it throw KeyDataException with a message produced by decode. The
 * accepted array is then exposed through keyBytesView. decode and SeedKeyedDecoder.decodeObject
 * both rebuild strings one character at a time by calling static methods found through reflection,
 * each resolved once and kept in an int-keyed method cache. SeedKeyedDecoder pairs two decoders as
 * a data class, but its toString returns text from build that depends on neither of them.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.Process
import android.text.AndroidCharacter
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration

import java.lang.reflect.Method
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.widget.ExpandableListView
import com.nordarex.tsdk.crypto.ReflectCache.methodCache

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

        /**
         * Passed unchanged as the third argument of every per-character call in decode, and xored
         * with a constant to form the key given to DecoderState.prepare.
         */
        private var decodeKey = -3989503115459804230L

        /**
         * Writes its result into out[0] rather than returning it, and a null text hands
         * DecoderState.prepare a null array.
         */
        private fun decode(text: String?, seed: Int, out: Array<Any?>) {
            val chars: CharArray?
            if (text == null) {
                chars = null
            } else {
                val step = decodeCounter + 37
                decodeParity = step % 128
                // decodeCounter starts at 1, so the first call sees 38, which is even, and
                // converts the text; an odd step throws ArithmeticException before any decoding
                // starts.
                if (step % 2 == 0) {
                    chars = text.toCharArray()
                } else {
                    text.toCharArray()
                    throw ArithmeticException("/ by zero")
                }
            }
            val state = DecoderState()
            val decoded = DecoderState.prepare(decodeKey xor 0x25344a1df206043bL, chars, seed)
            // The first four characters of the prepared array act as a mask: the loop starts after
            // them, and they are left out of the final string.
            state.index = 4
            var failure: Throwable
            while (true) {
                val index = state.index
                // The loop ends only here or on a failure, and the result is everything from index
                // 4 to the end.
                if (index >= decoded.size) {
                    out[0] = String(decoded, 4, decoded.size - 4)
                    return
                }
                val step = decodeParity + 13
                decodeCounter = step % 128
                val offset = index - 4
                state.offset = offset
                // Each character is xored with one of the four mask characters, chosen by index %
                // 4, before the per-character call; for example, index 9 uses mask slot 1.
                val mixed = (decoded[index].code xor decoded[index % 4].code).toLong()
                val position = offset.toLong()
                val key = decodeKey
                val cache: MutableMap<Int, Any?>
                val decodedChar: Char
                try {
                    val callArgs = arrayOfNulls<Any>(3)
                    callArgs[2] = key
                    callArgs[1] = position
                    callArgs[0] = mixed
                    // Each of the two Method lookups below is resolved on first use and stored
                    // under a fixed key, so later characters and later decode calls skip the class
                    // and name lookup.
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
                        // decodeName builds the method name, and low -1 with high 0 gives that
                        // name a length of 1.
                        decodeName(low, high.toShort(), high, nameOut)
                        val name = nameOut[0] as String
                        val longType = Long::class.javaPrimitiveType
                        // The target must be static and take three primitive longs, and callArgs
                        // boxes mixed, position and key in that order.
                        method = owner.getMethod(name, longType, longType, longType)
                        cache[-45983516] = method
                    }
                    decodedChar = (method as Method).invoke(null, *callArgs) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                // Writes land at index 4 or above while mask reads use index % 4, so replacing
                // characters in place never alters the mask.
                decoded[index] = decodedChar
                try {
                    val callArgs = arrayOfNulls<Any>(2)
                    callArgs[1] = state
                    // The second call receives the state twice; nothing else in this loop moves
                    // state.index, so the loop only advances through that call.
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
            // Method.invoke wraps anything the target throws, so the cause is rethrown when
            // present and the caller sees the underlying error.
            val cause = failure.cause
            if (cause != null) {
                throw cause
            }
            throw failure
        }

        /**
         * Writes a string of 1 - 2 * half characters into out[0]: the first byte is 113 - 4 *
         * base, and each later byte subtracts the next table entry from the running value.
         */
        private fun decodeName(start: Byte, half: Short, base: Byte, out: Array<Any?>) {
            var index = start + 4
            val table = emptyStringInBytes
            val length = 1 - half * 2
            var value = 113 - base * 4
            val bytes = ByteArray(length)
            var position: Int
            if (table == null) {
                // With a null table, the running value starts from index minus the base value
                // instead.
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
        // Keys shorter than the minimum that KeySizes.lookup returns for cryptoEngine.keyKind()
        // are rejected, and equal or longer keys pass.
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
            // The message comes from decode and is interned before KeyDataException is thrown, so
            // no instance is created for a short key.
            val seed = 1 - (ViewConfiguration.getJumpTapTimeout() shr 16)
            val out = arrayOfNulls<Any>(1)
            decode("", seed, out)
            throw KeyDataException((out[0] as String).intern())
        }
    }

    /**
     * Returns keyData itself rather than a copy, so a caller that writes into it changes the key
     * this object holds.
     */
    val keyBytesView: ByteArray
        get() {
            val start = readCounter
            val step = start + 23
            readParity = step % 128
            // readCounter starts at 0, giving a step of 23, which is odd, so the key is returned;
            // an even step throws ArithmeticException instead.
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            val bytes = keyData
            readParity = (start + 13) % 128
            return bytes
        }

}

/** A seed decoder paired with a table decoder (the second class that was named KeyedDecoder). */
data class SeedKeyedDecoder(
    val seedDecoder: SeedDecoder,
    val tableDecoder: TableDecoder
) {

    companion object {
        /**
         * Every stored seed, offset and table entry is xored with KEY before use.
         */
        private const val KEY: Long = -0x0F5BBA5CFBB5F587L
        private var keySeed = 108
        private var keyBytes: ByteArray? = byteArrayOf()
        private var tableShorts: ShortArray? = null
        private var seedValue = 6580855
        private var offsetValue = 71961133
        private var sequenceValue = 87490585
        private var tableBytesValue: ByteArray? = "".toByteArray()

        /**
         * Produces the text that toString returns; none of its arguments depend on an instance,
         * since each comes from a platform call on fixed inputs.
         */
        @JvmStatic
        private fun build(): String {
            return decodeObject(
                (79 - Color.argb(0, 0, 0, 0)).toByte(),
                ExpandableListView.getPackedPositionType(0L) - 81,
                Color.blue(0) - 24971792,
                -70148111 - Process.getGidForName(""),
                (TextUtils.getOffsetAfter("", 0) - 93).toShort()
            ).intern()
        }

        /**
         * Rebuilds a string by difference decoding: the first character comes from a reflective
         * call, and each later character is the previous one plus a table entry offset by salt and
         * xored with key.
         */
        private fun decodeObject(
            key: Byte,
            lengthSeed: Int,
            shift: Int,
            start: Int,
            salt: Short
        ): String {
            val decodeState = DecodeState()
            val builder = StringBuilder()
            // The first length comes from a reflective call on lengthSeed and offsetValue, and a
            // result of -1 means the real length must be read from a table.
            var length: Int = try {
                var method = methodCache[1450409688]
                if (method == null) {
                    val type = ReflectCache.loadClass(
                        TextUtils.indexOf("", '0', 0) + 68,
                        ((ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 38944).toChar(),
                        828 - TextUtils.indexOf("", '0')
                    ) as Class<*>
                    method = type.getMethod(methodName(0, 0, 0), Int::class.java, Int::class.java)
                    methodCache[1450409688] = method
                }
                (method as Method).invoke(null, lengthSeed, offsetValue) as Int
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val useTable = length == -1
            if (useTable) {
                var table = tableBytesValue
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = try {
                            var method = methodCache[41066018]
                            if (method == null) {
                                val elapsedRealtime = SystemClock.elapsedRealtime()
                                val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                                val type = ReflectCache.loadClass(
                                    28 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                    (52538 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)).toChar(),
                                    View.resolveSizeAndState(0, 0, 0) + 2165
                                ) as Class<*>
                                method = type.getMethod(methodName(0, 0, 1), Int::class.java)
                                methodCache[41066018] = method
                            }
                            (method as Method).invoke(null, table[index].toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    table = decoded
                }
                // Without a byte table, the length is read from tableShorts at start plus the
                // decoded seed; otherwise a reflective call on start and seedValue picks the byte
                // index.
                if (table == null) {
                    length = ((tableShorts!![start + (seedValue.toLong() xor KEY).toInt()].toLong() xor KEY).toInt()
                        .toShort() + (offsetValue.toLong() xor KEY).toInt()).toShort().toInt()
                } else {
                    val tableBytes = tableBytesValue
                    val tableIndex: Int = try {
                        var method = methodCache[1450409688]
                        if (method == null) {
                            val type = ReflectCache.loadClass(
                                66 - TextUtils.indexOf("", '0'),
                                (38944 - (ViewConfiguration.getWindowTouchSlop() shr 8)).toChar(),
                                ExpandableListView.getPackedPositionGroup(0L) + 829
                            ) as Class<*>
                            method = type.getMethod(methodName(0, 0, 0), Int::class.java, Int::class.java)
                            methodCache[1450409688] = method
                        }
                        (method as Method).invoke(null, start, seedValue) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The sum is truncated to a byte, so the length falls between -128 and 127.
                    length = ((tableBytes!![tableIndex].toLong() xor KEY).toInt().toByte()
                        + (offsetValue.toLong() xor KEY).toInt()).toByte().toInt()
                }
            }
            // A length of zero or less skips decoding and returns an empty string.
            if (length > 0) {
                // The read position starts at the far end of the run and moves down one entry per
                // character, and the table case starts one slot further along.
                decodeState.index = start + length - 2 + (seedValue.toLong() xor KEY).toInt() + (if (useTable) 1 else 0)
                // The result is cast to StringBuilder, and decodeState.current is then appended to
                // it as the first character.
                val target = try {
                    var method = methodCache[1865008631]
                    if (method == null) {
                        val type = ReflectCache.loadClass(
                            40 - TextUtils.lastIndexOf("", '0'),
                            (ExpandableListView.getPackedPositionChild(0L) + 1).toChar(),
                            182 - ExpandableListView.getPackedPositionType(0L)
                        ) as Class<*>
                        method = type.getMethod("", Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                        methodCache[1865008631] = method
                    }
                    (method as Method).invoke(null, decodeState, shift, sequenceValue, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (target as StringBuilder).append(decodeState.current)
                decodeState.previous = decodeState.current
                var table = tableBytesValue
                if (table != null) {
                    val decoded = ByteArray(table.size)
                    for (index in table.indices) {
                        decoded[index] = (table[index].toLong() xor KEY).toInt().toByte()
                    }
                    table = decoded
                }
                val hasTable = table != null
                decodeState.counter = 1
                // counter starts at 1 because the first character is already appended, so the loop
                // adds length - 1 more; for example, length 3 reads two entries, at index and then
                // index - 1.
                while (decodeState.counter < length) {
                    if (hasTable) {
                        val value = (tableBytesValue!![decodeState.index--].toLong() xor KEY).toInt().toByte()
                        decodeState.current =
                            (decodeState.previous.code + ((value + salt).toByte().toInt() xor key.toInt())).toChar()
                    } else {
                        val value = (tableShorts!![decodeState.index--].toLong() xor KEY).toInt().toShort()
                        decodeState.current =
                            (decodeState.previous.code + ((value + salt).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(decodeState.current)
                    decodeState.previous = decodeState.current
                    decodeState.counter++
                }
            }
            return builder.toString()
        }

        /**
         * Builds a name of 3 * length + 1 characters; every call here passes length 0, so the loop
         * never runs and keyBytes is never indexed.
         */
        private fun methodName(base: Int, length: Int, start: Int): String {
            val bytes = keyBytes
            var position = 4 - base * 2
            var value = start * 3 + 102
            val size = length * 3 + 1
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            if (bytes == null) {
                value = position - last
                position++
            }
            while (index != last) {
                result[index] = value.toByte()
                index++
                value += -bytes!![position]
                position++
            }
            result[index] = value.toByte()
            // each byte becomes the char with the same low eight bits and a zero high byte
            return String(CharArray(size) { (result[it].toInt() and 0xff).toChar() })
        }
    }


    /**
     * Two instances are equal only when both are exactly this class and both pairs of decoders are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as SeedKeyedDecoder
        if (seedDecoder != other.seedDecoder) return false
        return tableDecoder == other.tableDecoder
    }

    /**
     * Combines the same two fields that equals compares, so equal instances hash equally.
     */
    override fun hashCode(): Int {
        var result = seedDecoder.hashCode()
        result = 31 * result + tableDecoder.hashCode()
        return result
    }

    /**
     * The text comes from build and ignores both decoders, so unequal instances print the same
     * string.
     */
    override fun toString(): String {
        return this@SeedKeyedDecoder.run {
            SeedKeyedDecoder.build()
        }
    }

}
