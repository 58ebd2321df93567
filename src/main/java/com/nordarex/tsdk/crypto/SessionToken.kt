/*
 * Builds a session whose value is a string rebuilt at construction time by decodeString, and
 * exposes the uuid and name given to the constructor through getters that also rewrite the shared
 * counter flagA. decodeString asks reflectively loaded helpers for a length and a first character.
 * It then appends further characters by reading masked entries from byteTable or shortTable
 * backwards, each one offset from the character before it. Helper methods are looked up on first
 * use and kept in ReflectionCache.methodCache under integer keys, so later calls skip the lookup.
 * The companion's cursor and flag fields are mutable state shared by every instance and every
 * decodeString call.
 */
package com.nordarex.tsdk.crypto

import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.UUID

/**
 * The decoded value is interned before it reaches Session, so equal decoded strings share one
 * String instance.
 */
class SessionToken(
    uuid: UUID,
    name: String
) : Session(
    value = decodeString(
        View.resolveSize(0, 0).toByte(),
        -42 - TextUtils.getCapsMode("", 0, 0),
        (ViewConfiguration.getEdgeSlop() shr 16) - 178212916,
        (ViewConfiguration.getScrollBarSize() shr 8) - 2005951513,
        (ViewConfiguration.getTouchSlop() shr 8).toShort()
    ).intern()
) {

    /**
     * Unique identifier for the session.
     */
    val uuid: UUID = uuid
        get() {
            // flagB is a val fixed at 1, so step is 106, which is even, and the first branch is
            // taken. seed then becomes 66, also even, so the getter returns the stored UUID and
            // leaves flagA at 66.
            var seed = flagB
            val step = seed + 105
            flagA = step % 128
            if (step % 2 == 0) {
                val value = field
                seed += 65
                flagA = seed % 128
                if (seed % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                return value
            }
            throw NullPointerException()
        }

    /**
     * Name of the session.
     */
    val name: String = name
        get() {
            // With flagB at 1, flagA is set to 90 and then to 44. Neither write affects the
            // returned name.
            val seed = flagB
            flagA = (seed + 89) % 128
            val value = field
            flagA = (seed + 43) % 128
            return value
        }

    companion object {
        /**
         * Empty but non-null, so unscrambleName skips its null branch. With a length of 1 it never
         * reads from this array.
         */
        private val keyBytes: ByteArray? = byteArrayOf()
        private val keyBase: Int = 214
        /**
         * Only indexed on the paths chosen when byteTable is null.
         */
        private val shortTable: ShortArray? = null
        /**
         * cursorA and cursorB are rewritten modulo 128 inside decodeString, and only their parity
         * selects branches. As companion vars, their values carry over from one call to the next.
         */
        private var cursorA: Int = 0
        private var cursorB: Int = 1
        private var flagA: Int = 0
        private val flagB: Int = 1
        private val offsetSeed: Int = 1943694944
        private val keySeedA: Int = 71961148
        private val keySeedB: Int = 248863485
        private val byteTable: ByteArray? = byteArrayOf()

        /**
         * XORed with table entries and seeds to unmask them. The following toInt keeps only the
         * low 32 bits of the result.
         */
        private val XOR_MASK: Long = 0xf0a445a3044a0a79uL.toLong()

        // Rebuilds a string from the static tables; the reflective helpers are resolved once and cached.
        private fun decodeString(key: Byte, methodSeed: Int, shift: Int, offset: Int, delta: Short): String {
            // Carries offset, index, current and previous between this method and the reflected
            // helper, which reads and writes the same object.
            val decodeState = DecodeState()
            val builder = StringBuilder()
            val seedA = keySeedA
            var length: Int = try {
                val cache = ReflectionCache.methodCache
                // The helper is resolved once and stored under this key. Later lookups in this
                // method reuse the same key, so whichever call resolves it first fills the cache
                // for the others.
                var method = cache.get(1450409688)
                if (method == null) {
                    val type = ReflectionCache.loadClass(
                        67 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24),
                        ((KeyEvent.getMaxKeyCode() shr 16) + 38944).toChar(),
                        ExpandableListView.getPackedPositionChild(0L) + 830
                    ) as Class<*>
                    // Looks up a public method taking two Int parameters on the loaded class. It
                    // is invoked with a null receiver, so it must be static.
                    method = type.getMethod(
                        unscrambleName(0, 0, 0),
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache.put(1450409688, method)
                }
                (method as Method).invoke(null, methodSeed, seedA) as Int
            } catch (e: Throwable) {
                // Reflection wraps the helper's exceptions, so the cause is rethrown to surface
                // the helper's own exception instead of the wrapper.
                throw e.cause ?: e
            }
            // A result of -1 selects the table path, where the length itself is read from a table.
            // Any other value is used directly as the character count.
            val tableFlag = if (length == -1) 1 else 0
            if (tableFlag == 1) {
                var table = byteTable
                if (table != null) {
                    val size = table.size
                    val converted = ByteArray(size)
                    // Passes each byte through a second reflected helper. With byteTable empty,
                    // this loop runs zero times.
                    for (index in 0 until size) {
                        val raw = table[index]
                        val value: Byte = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(41066018)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    27 - TextUtils.getCapsMode("", 0, 0),
                                    (52538 - KeyEvent.getDeadChar(0, 0)).toChar(),
                                    View.MeasureSpec.getSize(0) + 2165
                                ) as Class<*>
                                method = type.getMethod(unscrambleName(1, 0, 0), Int::class.javaPrimitiveType)
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, raw.toInt()) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        converted[index] = value
                    }
                    table = converted
                }
                if (table != null) {
                    // The parity of cursorA + 31 chooses between two ways of combining a byteTable
                    // entry with keySeedA: division and remainder in one branch, XOR with XOR_MASK
                    // and addition in the other.
                    val step = cursorA + 31
                    cursorB = step % 128
                    val next: Int
                    if (step % 2 == 0) {
                        val source = byteTable
                        val seed = offsetSeed
                        val position: Int = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(1450409688)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    67 - View.MeasureSpec.getSize(0),
                                    (38943 - Process.getGidForName("")).toChar(),
                                    View.resolveSize(0, 0) + 829
                                ) as Class<*>
                                method = type.getMethod(
                                    unscrambleName(0, 0, 0),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(1450409688, method)
                            }
                            (method as Method).invoke(null, offset, seed) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        next = (source!![position] / -1106683041972352391L).toInt().toByte() %
                            (keySeedA + -1106683041972352391L).toInt()
                    } else {
                        val source = byteTable
                        val seed = offsetSeed
                        val position: Int = try {
                            val cache = ReflectionCache.methodCache
                            var method = cache.get(1450409688)
                            if (method == null) {
                                val type = ReflectionCache.loadClass(
                                    (ViewConfiguration.getPressedStateDuration() shr 16) + 67,
                                    (ExpandableListView.getPackedPositionChild(0L) + 38945).toChar(),
                                    829 - (ViewConfiguration.getTapTimeout() shr 16)
                                ) as Class<*>
                                method = type.getMethod(
                                    unscrambleName(0, 0, 0),
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                cache.put(1450409688, method)
                            }
                            (method as Method).invoke(null, offset, seed) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        next = (source!![position].toLong() xor XOR_MASK).toInt().toByte() +
                            (keySeedA.toLong() xor XOR_MASK).toInt()
                    }
                    // Only the low byte of the combined value is kept, so a table-derived length
                    // lies in -128..127, and negative results skip decoding.
                    length = next.toByte().toInt()
                } else {
                    // Same idea for shortTable: the masked entry plus the unmasked keySeedA is
                    // narrowed to a Short.
                    length = ((shortTable!![offset + (offsetSeed.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (keySeedA.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or below leaves the builder empty, so an empty string is returned.
            if (length > 0) {
                // Decoding starts at the last entry of the run and walks backwards. The start is
                // offset plus length minus two plus the unmasked offsetSeed, and the table path
                // moves it one further.
                val start = offset + length - 2 + (offsetSeed.toLong() xor XOR_MASK).toInt()
                val extra: Int
                if (tableFlag != 0) {
                    val step = cursorB + 81
                    cursorA = step % 128
                    extra = 1
                } else {
                    extra = 0
                }
                decodeState.offset = start + extra
                val seedB = keySeedB
                // The helper receives decodeState and the builder. Its result is cast to
                // StringBuilder, so a different return type raises ClassCastException. The first
                // character is then taken from decodeState.current, which also seeds previous for
                // the loop.
                val result: Any? = try {
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(1865008631)
                    if (method == null) {
                        val type = ReflectionCache.loadClass(
                            KeyEvent.getDeadChar(0, 0) + 41,
                            KeyEvent.getDeadChar(0, 0).toChar(),
                            View.MeasureSpec.makeMeasureSpec(0, 0) + 182
                        ) as Class<*>
                        method = type.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache.put(1865008631, method)
                    }
                    (method as Method).invoke(null, decodeState, shift, seedB, builder)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(decodeState.current)
                decodeState.previous = decodeState.current
                // Unmasks a copy of byteTable. When cursorB + 55 is odd, entry 0 stays zero in the
                // copy. The copy only decides useBytes; the loop below reads byteTable directly
                // and unmasks each entry itself.
                var table = byteTable
                if (table != null) {
                    val step = cursorB + 55
                    cursorA = step % 128
                    val size = table.size
                    val converted = ByteArray(size)
                    var index = if (step % 2 != 0) 1 else 0
                    while (index < size) {
                        converted[index] = (table[index].toLong() xor XOR_MASK).toInt().toByte()
                        index++
                    }
                    table = converted
                }
                val useBytes: Int
                if (table != null) {
                    val step = cursorB + 113
                    cursorA = step % 128
                    useBytes = 1
                } else {
                    useBytes = 0
                }
                // Index starts at 1 because the helper already supplied the first character, so
                // the result has exactly length characters.
                decodeState.index = 1
                // Each step reads the entry at decodeState.offset and then decrements it. It adds
                // delta, narrows the sum, XORs it with key and adds that to the previous
                // character. For example, a previous 'A' (65) and a combined value of 2 give 'C'
                // (67).
                while (decodeState.index < length) {
                    if (useBytes == 0) {
                        val value = (shortTable!![decodeState.offset--].toLong() xor XOR_MASK).toInt().toShort()
                        decodeState.current =
                            (decodeState.previous.code + ((value + delta).toShort().toInt() xor key.toInt())).toChar()
                    } else {
                        val step = cursorB + 1
                        cursorA = step % 128
                        val value = (byteTable!![decodeState.offset--].toLong() xor XOR_MASK).toInt().toByte()
                        decodeState.current =
                            (decodeState.previous.code + ((value + delta).toByte().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(decodeState.current)
                    decodeState.previous = decodeState.current
                    decodeState.index++
                }
            }
            return builder.toString()
        }

        /**
         * Builds 1 - 3*i3 characters. The first is the low byte of i*3 + 102, and each later one
         * adds the next keyBytes entry, starting at index i2*2 + 4.
         */
        private fun unscrambleName(i: Short, i2: Short, i3: Short): String {
            // Only i3 = 0 gives a positive array size. Any larger i3 makes CharArray throw
            // NegativeArraySizeException.
            val length = 1 - i3 * 3
            var currentVal = i * 3 + 102
            val table = keyBytes
            var xorIdx = i2 * 2 + 4
            val destination = CharArray(length)
            val lastIndex = length - 1
            // If the table were null, the first character would instead come from the starting
            // index plus lastIndex.
            if (table == null) {
                val start = xorIdx
                xorIdx++
                currentVal = start + lastIndex
            }
            var idx = 0
            // The break comes before the table read, so with lastIndex 0 exactly one character is
            // written and keyBytes is never touched.
            while (true) {
                destination[idx] = (currentVal.toByte().toInt() and 0xFF).toChar()
                if (idx == lastIndex) {
                    break
                }
                currentVal += table!![xorIdx++].toInt()
                idx++
            }
            return String(destination)
        }
    }
}
