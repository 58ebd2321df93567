/*
 * Holds an optional UUID, an optional number, a count and an optional Binding, and passes a name
 * built by the companion's decodeString to BaseRecord. Each property getter updates two companion
 * counters, accessFlow and accessStep, modulo 128 before handing back its backing field.
 * decodeString takes a slice of charTable, maps each character through static methods looked up by
 * reflection and cached in DynamicClasses.methodCache, and then rotates, optionally reverses and
 * shifts it. methodName builds the names of those reflected methods from nameBytes. All of this
 * state sits in the companion, so every instance and every call shares it.
 */
package com.nordarex.tsdk.crypto

import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID

/**
 * Constructor arguments are stored unchanged in the same-named properties below; only count has no
 * default.
 */
class KeyRecord(
    uuid: UUID? = null,
    number: Int? = null,
    count: Int,
    binding: Binding? = null
) : BaseRecord(name = decodeString(true, intArrayOf(), "").intern()) {

    /**
     * Adds fixed offsets to accessStep and stores each sum modulo 128 in accessFlow; the backing
     * field is read once and returned.
     */
    val uuid: UUID? = uuid
        get() {
            val temp = accessStep + 15
            accessFlow = temp % 128
            val value = field
            val next = accessStep + 95
            accessFlow = next % 128
            if (next % 2 != 0) {
                67 / 0
            }
            return value
        }

    /**
     * Reads accessStep once into step and advances accessFlow from it, branching on parity; with
     * accessStep 1, temp is 82 (even), so accessFlow becomes 82, then step becomes 58, accessFlow
     * becomes 58, and the field is returned.
     */
    val number: Int? = number
        get() {
            var step = accessStep
            val temp = step + 81
            accessFlow = temp % 128
            if (temp % 2 == 0) {
                val value = field
                step += 57
                accessFlow = step % 128
                if (step % 2 != 0) {
                    42 / 0
                }
                return value
            }
            throw NullPointerException()
        }

    /**
     * Chains the counters: with accessStep 1, temp is 64 and accessFlow becomes 64, then next is
     * 115 and accessStep becomes 115; 115 is odd, so the field is returned.
     */
    val count: Int = count
        get() {
            val temp = accessStep + 63
            accessFlow = temp % 128
            val value = field
            val next = accessFlow + 51
            accessStep = next % 128
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }

    /**
     * Both writes use the same snapshot of accessFlow, so the second overwrites the first; with
     * accessFlow 0, accessStep ends at 97.
     */
    val binding: Binding? = binding
        get() {
            val flow = accessFlow
            accessStep = (flow + 49) % 128
            val value = field
            accessStep = (flow + 97) % 128
            return value
        }

    companion object {
        /**
         * Offsets that methodName subtracts one by one to build reflected method names.
         */
        private var nameBytes: ByteArray? = byteArrayOf()

        /**
         * decodeFlow and decodeStep are only written by decodeString, and always as a non-negative
         * sum modulo 128.
         */
        private var decodeFlow: Int = 0

        private var decodeStep: Int = 1

        /**
         * accessFlow and accessStep are shared by all property getters of all instances.
         */
        private var accessFlow: Int = 0

        private var accessStep: Int = 1

        /**
         * Source characters for decodeString; the field is never reassigned, because each call
         * maps a fresh local copy.
         */
        private var charTable: CharArray? = charArrayOf()

        /**
         * Builds a string from a slice of [charTable]: each character is mapped through
         * dynamically resolved methods, then optionally rotated, reversed and shifted.
         */
        @JvmStatic
        private fun decodeString(reverse: Boolean, params: IntArray, data: String?): String {
            // When data is null, bytes stays null and the per-character chaining pass below is
            // skipped.
            var bytes: ByteArray? = null
            if (data != null) {
                val temp = decodeStep + 109
                decodeFlow = temp % 128
                if (temp % 2 != 0) {
                    // ISO_8859_1 encodes each char up to 0xFF as exactly one byte, so positions in
                    // bytes line up with positions in chars.
                    bytes = data.toByteArray(Charsets.ISO_8859_1)
                    65 / 0
                } else {
                    bytes = data.toByteArray(Charsets.ISO_8859_1)
                }
            }
            // The reflected step method advances the index held here, so this object carries the
            // loop position between Kotlin code and the reflected call.
            val state = Counter()

            // params must hold at least four entries: start, length, shift and rotation.
            val start = params[0]
            val length = params[1]
            val shift = params[2]
            val rotation = params[3]

            var table = charTable
            if (table != null) {
                val temp = decodeFlow + 123
                decodeStep = temp % 128
                val size = table.size
                val mapped = CharArray(size)
                for (index in 0 until size) {
                    val current = table[index]
                    val converted: Char
                    try {
                        val cache = DynamicClasses.methodCache
                        // Each method is resolved once under a fixed key and then reused by later
                        // calls from any instance.
                        var method = cache[436394827]
                        if (method == null) {
                            val owner = DynamicClasses.loadClass(
                                50 - ImageFormat.getBitsPerPixel(0),
                                (15254 - TextUtils.getTrimmedLength("")).toChar(),
                                KeyEvent.keyCodeFromString("") + 424
                            ) as Class<*>
                            val marker: Byte = -1
                            method = owner.getMethod(
                                methodName(marker, (marker.toInt() and 0x13).toByte(), 0),
                                Int::class.javaPrimitiveType
                            )
                            cache[436394827] = method
                        }
                        // invoke with a null receiver means the looked-up method is static and
                        // takes the char code as an int.
                        converted = (method as Method).invoke(null, current.code) as Char
                    } catch (e: Throwable) {
                        // Rethrows the cause, so callers see the exception the reflected method
                        // threw rather than its reflective wrapper.
                        throw e.cause ?: e
                    }
                    mapped[index] = converted
                }
                table = mapped
            }

            var chars = CharArray(length)
            // Needs start + length within the table size; if charTable is null, table is null and
            // arraycopy throws NullPointerException.
            System.arraycopy(table, start, chars, 0, length)

            if (bytes != null) {
                val temp = decodeFlow + 51
                decodeStep = temp % 128
                val decoded = CharArray(length)
                state.index = 0
                var previous = '\u0000'
                while (true) {
                    val position = state.index
                    if (position >= length) {
                        chars = decoded
                        break
                    }
                    // A byte of 1 selects one two-argument method and any other value selects
                    // another; both receive the current char and the previous decoded char, so
                    // each output depends on the one before it.
                    if (bytes[position].toInt() == 1) {
                        val current = chars[position]
                        val converted: Char
                        try {
                            val cache = DynamicClasses.methodCache
                            var method = cache[927710185]
                            if (method == null) {
                                val classId = (ViewConfiguration.getTapTimeout() shr 16) + 34
                                val uptime = SystemClock.elapsedRealtime()
                                val owner = DynamicClasses.loadClass(
                                    classId,
                                    (1 - (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1)).toChar(),
                                    1194 - TextUtils.indexOf("", "")
                                ) as Class<*>
                                val marker: Byte = -1
                                val name = methodName(marker, (marker.toInt() and 0x12).toByte(), 0)
                                method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[927710185] = method
                            }
                            converted = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = converted
                    } else {
                        val current = chars[position]
                        val converted: Char
                        try {
                            val cache = DynamicClasses.methodCache
                            var method = cache[2014389375]
                            if (method == null) {
                                val actionTimeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val threadTime = SystemClock.currentThreadTimeMillis()
                                val owner = DynamicClasses.loadClass(
                                    (if (actionTimeout < 0L) -1 else if (actionTimeout == 0L) 0 else 1) + 68,
                                    (32227 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 934
                                ) as Class<*>
                                val marker: Byte = -1
                                val next = (marker + 1).toByte()
                                val name = methodName(marker, next, next.toShort())
                                method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                                cache[2014389375] = method
                            }
                            converted = (method as Method).invoke(null, current.code, previous.code) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[position] = converted
                    }
                    // previous is taken before the index moves, so the next position is chained to
                    // this one; it starts as the zero char.
                    previous = decoded[state.index]
                    // advances the shared position held by the counter
                    try {
                        val cache = DynamicClasses.methodCache
                        var method = cache[625315228]
                        if (method == null) {
                            val classId = 51 - (ViewConfiguration.getJumpTapTimeout() shr 16)
                            val group = ExpandableListView.getPackedPositionGroup(0L).toChar()
                            val minVolume = AudioTrack.getMinVolume()
                            method = (DynamicClasses.loadClass(
                                classId, group,
                                41 - (if (minVolume > 0.0F) 1 else if (minVolume == 0.0F) 0 else -1)
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            cache[625315228] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
            }

            var position: Int
            // Left-rotates by rotation and needs rotation <= length; for length 5 and rotation 2,
            // split is 3, so "abcde" becomes "cdeab".
            if (rotation <= 0) {
                position = 0
            } else {
                val copy = CharArray(length)
                position = 0
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }

            // Writes chars back to front into a new array, so "cdeab" becomes "baedc"; position
            // starts at 0 from the rotation branch.
            if (reverse) {
                val reversed = CharArray(length)
                while (true) {
                    state.index = position
                    position = state.index
                    if (position >= length) {
                        break
                    }
                    val temp = decodeStep + 53
                    decodeFlow = temp % 128
                    reversed[position] = chars[length - position - 1]
                    position++
                }
                chars = reversed
            }

            // Subtracts shift from every char code; Kotlin Char minus Int wraps within 16 bits, so
            // a result below zero wraps to a high code.
            if (shift > 0) {
                val temp = decodeStep + 67
                decodeFlow = temp % 128
                state.index = 0
                while (true) {
                    var index = state.index
                    if (index >= length) {
                        break
                    }
                    chars[index] = chars[index] - params[2]
                    index++
                    state.index = index
                    val next = decodeFlow + 7
                    decodeStep = next % 128
                }
            }

            return String(chars)
        }

        // Builds a method name from the offsets in nameBytes, one char per byte (high byte 0).
        private fun methodName(first: Byte, second: Byte, count: Short): String {
            // position is incremented before each read, so with first -1 the first offset read
            // from nameBytes is at index 4.
            var position = first + 4
            // The first output byte is 122 - 3 * second, and each later byte is the previous value
            // minus the next nameBytes entry.
            var value = 122 - second * 3
            val source = nameBytes
            // The result has 2 * count + 1 chars; with count 0 the loop returns after writing one
            // value and never reads nameBytes.
            val size = count * 2 + 1
            val out = ByteArray(size)
            val last = size - 1
            var index: Int
            if (source == null) {
                // With nameBytes null, the first value is last minus position instead of the value
                // from second.
                value = -position + last
                index = 0
            } else {
                index = 0
            }
            while (true) {
                position++
                out[index] = value.toByte()
                if (index == last) {
                    // Masking with 0xFF maps each byte to a char in 0..255, so negative bytes
                    // become codes 128 to 255.
                    return String(CharArray(size) { Char(out[it].toInt() and 0xFF) })
                }
                index++
                value = -source!![position] + value
            }
        }
    }
}
