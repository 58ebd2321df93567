/*
 * Binds a Token, a Boolean flag and a TableSource, and derives two byte arrays from the source
 * when constructed: one through TableSource.dispatch, the other from the source's optional extra
 * container. The accessors return the bound values and update two companion counters, padSeed and
 * stateZ. Every instance shares these counters, and modulo 128 keeps them in 0..127. Equality and
 * hashing combine all three bound values. toString builds its text at run time through
 * decodeString, which calls helper methods found by reflection and cached in ReflectionCache, then
 * walks keyTable or shortsTable backwards to produce each character.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

/**
 * The three constructor values are held as given and returned by the get methods. equals and
 * hashCode use all three, while bytes and extra are derived from source and take no part in them.
 */
class KeyBinding(private val token: Token, private val flag: Boolean, private val source: TableSource) {
    /**
     * Computed once at construction. dispatch receives the source wrapped in a one-element array,
     * and its result must be a ByteContainer or the cast throws ClassCastException.
     */
    private val bytes: ByteArray = (TableSource.dispatch(
        arrayOf<Any?>(source), 238580372, -238580371, System.identityHashCode(source)
    ) as ByteContainer).bytes
    /**
     * Null when the source has no extra container; otherwise the bytes reference read from it at
     * construction.
     */
    private val extra: ByteArray? = source.extra?.bytes

    fun getToken(): Token {
        // The parity of step chooses the branch. The counters are written before token is read, so
        // each call changes the shared state even though token itself is never reassigned.
        val step = padSeed + 101
        var next = step % 128
        stateZ = next
        if ((if (step % 2 == 0) 58 else 92) != 58) {
            val result = token
            next += 3
            padSeed = next % 128
            if ((if (next % 2 != 0) 88 else 77) != 88) {
                return result
            }
            val unused = 53 / 0
            return result
        }
        throw NullPointerException()
    }

    fun getFlag(): Boolean {
        // Same counter pattern as getToken with the increments 111 and 5; flag is a constructor
        // value and is never reassigned.
        val step = padSeed + 111
        var next = step % 128
        stateZ = next
        if ((if (step % 2 == 0) 0 else 1) != 0) {
            val result = flag
            next += 5
            padSeed = next % 128
            if ((if (next % 2 != 0) 15 else 62) != 15) {
                return result
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    fun getSource(): TableSource {
        // Both writes use the padSeed value read at entry, so stateZ ends as (seed + 5) % 128. For
        // a seed of 126 that is 3.
        val seed = padSeed
        stateZ = (seed + 91) % 128
        val result = source
        stateZ = (seed + 5) % 128
        return result
    }

    fun getTokenValue(): Int {
        padSeed =
            (stateZ + 121) % 128
        // Reads the token held by source, which may be a different object from the token passed to
        // this binding's constructor.
        val bytes = source.token.bytes
        // An empty byte array yields 0 without calling ByteConversions.
        if (bytes.isEmpty()) return 0
        stateZ = (padSeed + 57) % 128
        return ByteConversions.toInt(bytes)
    }

    fun getBytes(): ByteArray {
        // padSeed ends as (stateZ + 61) % 128 from the entry value. The returned array is the
        // field's own reference, so callers share it.
        val seed = stateZ
        padSeed = (seed + 59) % 128
        val result = bytes
        padSeed = (seed + 61) % 128
        return result
    }

    override fun toString(): String {
        // The parity of stateZ + 29 picks one of two argument sets for decodeString, each built
        // from Android framework calls. Whichever runs, the result is cast to String and interned.
        val step = stateZ + 29
        padSeed = step % 128
        val decoded: Any?
        if ((if (step % 2 != 0) 0 else 1) != 1) {
            val key = Color.argb(0, 1, 0, 1).toByte()
            val lengthSeed = 100 % Color.argb(1, 1, 0, 0)
            val builderSeed = -458635799 / KeyEvent.normalizeMetaState(1)
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val indexSeed = 1407685090 ushr (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val shift = (ViewConfiguration.getPressedStateDuration() - 80).toShort()
            val out = arrayOfNulls<Any>(1)
            // decodeString reports its result through the one-element out array rather than a
            // return value.
            decodeString(key, lengthSeed, builderSeed, indexSeed, shift, out)
            decoded = out[0]
        } else {
            val key = Color.argb(0, 0, 0, 0).toByte()
            val lengthSeed = -63 - Color.argb(0, 0, 0, 0)
            val builderSeed = -458635799 - KeyEvent.normalizeMetaState(0)
            val zoomControlsTimeout = ViewConfiguration.getZoomControlsTimeout()
            val indexSeed = 1407685090 - (if (zoomControlsTimeout < 0L) -1 else if (zoomControlsTimeout == 0L) 0 else 1)
            val shift = (ViewConfiguration.getPressedStateDuration() shr 16).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(key, lengthSeed, builderSeed, indexSeed, shift, out)
            decoded = out[0]
        }
        // intern returns the pooled String instance, so equal decoded text yields the same
        // reference on repeated calls.
        return (decoded as String).intern()
    }

    override fun equals(other: Any?): Boolean {
        var seed = padSeed
        val step = seed + 67
        stateZ = step % 128
        // When this branch runs, identity and type are checked first. Tokens are then compared by
        // reference, flag by value and source through its own equals.
        if (step % 2 != 0) {
            if (this === other) return true
            if (other !is KeyBinding) return false

            if (token !== other.token) {
                seed += 105
                stateZ = seed % 128
                return seed % 2 == 0
            }
            if (flag != other.flag) {
                seed += 71
                stateZ = seed % 128
                return false
            }
            // A matching source ends the comparison as equal; a mismatch updates padSeed before
            // returning false.
            if (source == other.source) return true

            padSeed = (stateZ + 39) % 128
            return false
        }
        throw NullPointerException()
    }

    override fun hashCode(): Int {
        // Uses the usual 31-multiplier scheme: (token hash * 31 + flag bit) * 31 + source hash.
        // For token hash 2, flag true and source hash 5 this gives (62 + 1) * 31 + 5 = 1958.
        val tokenPart = token.hashCode() * 31
        var flagValue = if (flag) 1 else 0
        // The true case assigns 1 again, so the flag bit is the same either way; only the stateZ
        // update depends on it.
        if ((if (flagValue != 0) 30 else 35) == 30) {
            stateZ = (padSeed + 101) % 128
            flagValue = 1
        }
        val result = (tokenPart + flagValue) * 31 + source.hashCode()
        val step = stateZ + 109
        padSeed = step % 128
        if ((if (step % 2 != 0) 67 else 38) != 67) {
            return result
        }
        throw NullPointerException()
    }

    fun getExtra(): ByteArray? {
        // dispatch passes only the array on to extraOf, which returns this binding's extra field.
        // That value is null when the source had no extra container.
        return dispatch(arrayOf<Any?>(this), 297316605, -297316605, System.identityHashCode(this)) as ByteArray?
    }

    companion object {
        /**
         * Table entries and key integers are xor-ed with this mask and then narrowed. After toInt
         * only the low 32 bits count, and after toByte only the low 8.
         */
        private val XOR_MASK: Long = 0xf0a445a3044a0a79uL.toLong()
        /**
         * decodeName reads from this array only after writing its first byte. Every call in this
         * class passes count 0, which stops after that first byte.
         */
        private val keyBytes: ByteArray? = ByteArray(0)
        private val keySeed: Int = 83
        /**
         * Nothing in this class assigns it; decodeString reads it only when keyTable is null.
         */
        private var shortsTable: ShortArray? = null
        /**
         * slotA and slotB are counters updated modulo 128 inside decodeString, separate from
         * padSeed and stateZ.
         */
        private var slotA: Int = 0
        private var slotB: Int = 1
        /**
         * padSeed and stateZ are shared by every KeyBinding. Each accessor, equals, hashCode and
         * toString writes at least one of them.
         */
        private var padSeed: Int = 0
        private var stateZ: Int = 1
        /**
         * keyIntA, keyIntB and keyIntC are passed raw to reflected helpers or xor-ed with XOR_MASK
         * inside decodeString.
         */
        private var keyIntA = -1470995354
        private var keyIntB = 71961144
        private var keyIntC = 521941027
        /**
         * decodeString walks this two-entry table backwards and xors each entry with XOR_MASK as
         * it is read.
         */
        private var keyTable: ByteArray? = byteArrayOf(121.toByte(), 121.toByte())

        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, check: Int, identity: Int): Any? {
            return extraOf(args)
        }

        private fun extraOf(args: Array<Any?>): Any? {
            val binding = args[0] as KeyBinding
            val step = padSeed + 63
            stateZ = step % 128
            val parity = if (step % 2 == 0) 1 else 0
            val result = binding.extra
            if (parity != 1) {
                return result
            }
            throw NullPointerException()
        }

        // Builds a string from the obfuscated tables, resolving helper methods by reflection and caching them.
        private fun decodeString(key: Byte, lengthSeed: Int, builderSeed: Int, indexSeed: Int, shift: Short, out: Array<Any?>) {
            // state carries position, count, previous and current character across the reflected
            // helper and the decoding loop.
            val state = DecodeState()
            val builder = StringBuilder()
            val layoutSeed = keyIntB
            // The length comes from a reflected two-int helper given lengthSeed and keyIntB. The
            // Method is looked up once and stored in ReflectionCache.methodCache under a fixed
            // key, so later calls skip the lookup.
            var length = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = layoutSeed
                args[0] = lengthSeed
                val cache = ReflectionCache.methodCache
                var method = cache[1450409688]
                if (method == null) {
                    val nameLength = 66 - ExpandableListView.getPackedPositionChild(0L)
                    val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                    // ReflectionCache.loadClass resolves the owning class from a length, a char
                    // and an int, each computed from framework calls at run time.
                    val owner = ReflectionCache.loadClass(
                        nameLength,
                        (38944 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1)).toChar(),
                        829 - (ViewConfiguration.getEdgeSlop() shr 16)
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val nameOut = arrayOfNulls<Any>(1)
                    // decodeName with count 0 produces a one-character method name.
                    decodeName(first.toInt(), second.toShort(), (second + 1).toByte().toShort(), nameOut)
                    val name = nameOut[0] as String
                    method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                    cache[1450409688] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Method.invoke wraps a helper's exception in InvocationTargetException.
                // Rethrowing the cause lets callers see the helper's own exception.
                throw e.cause ?: e
            }
            // A length of -1 selects the table path, which derives the real length from keyTable;
            // any other value is used directly.
            val lengthFlag = if (length == -1) 88 else 41
            val fromTable: Int
            if (lengthFlag != 41) {
                val step = slotB + 13
                slotA = step % 128
                fromTable = 1
            } else {
                fromTable = 0
            }
            // The table path first passes every keyTable byte through a reflected int-to-byte
            // helper into a new array.
            if (fromTable != 0) {
                var table = keyTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        val raw = table[index]
                        val value = try {
                            val args = arrayOf<Any?>(raw.toInt())
                            val cache = ReflectionCache.methodCache
                            var method = cache[41066018]
                            if (method == null) {
                                val nameLength = -16777189 - Color.rgb(0, 0, 0)
                                val marker = (TextUtils.indexOf("", '0', 0, 0) + 52539).toChar()
                                val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                                val owner = ReflectionCache.loadClass(
                                    nameLength,
                                    marker,
                                    2164 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)
                                ) as Class<*>
                                val first: Byte = 0
                                val second: Byte = first
                                val nameOut = arrayOfNulls<Any>(1)
                                decodeName(first.toInt(), second.toShort(), second.toShort(), nameOut)
                                method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                cache[41066018] = method
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        decoded[index] = value
                    }
                    // Only the local copy is replaced; keyTable itself keeps its contents.
                    table = decoded
                }
                if (table != null) {
                    val step = slotA + 113
                    slotB = step % 128
                    val sourceTable = keyTable
                    val titleSeed = keyIntA
                    // tableIndex comes from the same two-int helper as the length, this time given
                    // indexSeed and keyIntA. Both lookups share cache key 1450409688.
                    val tableIndex = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = titleSeed
                        args[0] = indexSeed
                        val cache = ReflectionCache.methodCache
                        var method = cache[1450409688]
                        if (method == null) {
                            val nameLength = -16777149 - Color.rgb(0, 0, 0)
                            val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
                            val owner = ReflectionCache.loadClass(
                                nameLength,
                                ((if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) + 38943).toChar(),
                                829 - Gravity.getAbsoluteGravity(0, 0)
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second.toShort(), (second + 1).toByte().toShort(), nameOut)
                            val name = nameOut[0] as String
                            method = owner.getMethod(name, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType)
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The entry at tableIndex is read from the unconverted keyTable, unmasked,
                    // added to the masked keyIntB and cut to a byte. The length therefore lies in
                    // -128..127.
                    length = ((sourceTable!![tableIndex].toLong() xor XOR_MASK).toInt().toByte() +
                        (keyIntB.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    // Reached only when keyTable is null. It reads the same way from shortsTable,
                    // giving a short-sized result.
                    length = ((shortsTable!![indexSeed + (keyIntA.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (keyIntB.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            // A zero or negative length skips all decoding, and out receives an empty string.
            if (length > 0) {
                // The start position is the last index the loop reads, since the loop decrements
                // it; the table path adds 1.
                state.position = indexSeed + length - 2 + (keyIntA.toLong() xor XOR_MASK).toInt() +
                    (if ((if (fromTable != 0) 77 else 13) != 13) 1 else 0)
                val dragSeed = keyIntC
                // A reflected four-argument helper receives state, builderSeed, keyIntC and the
                // builder. Its result is treated as the builder, and the first character,
                // state.current, is appended to it.
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = dragSeed
                    args[1] = builderSeed
                    args[0] = state
                    val cache = ReflectionCache.methodCache
                    var method = cache[1865008631]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            (KeyEvent.getMaxKeyCode() shr 16) + 41,
                            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toChar(),
                            181 - KeyEvent.getModifierMetaStateMask().toByte()
                        ) as Class<*>
                        method = owner.getMethod(
                            "",
                            Any::class.java,
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType,
                            Any::class.java
                        )
                        cache[1865008631] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(state.current)
                state.previous = state.current
                // This pass only decides whether a table exists; the loop reads keyTable directly
                // and masks each entry itself.
                var table = keyTable
                if (table != null) {
                    val size = table.size
                    val decoded = ByteArray(size)
                    for (index in 0 until size) {
                        decoded[index] = (table[index].toLong() xor XOR_MASK).toInt().toByte()
                    }
                    table = decoded
                }
                val hasTable = if (table != null) 1 else 0
                // count starts at 1 because the first character was appended before the loop, so
                // the loop adds length - 1 more.
                state.count = 1
                // Each character is the previous one plus the next table entry, shifted and xor-ed with the key.
                while (state.count < length) {
                    if (hasTable != 0) {
                        val step = slotB + 91
                        val next = step % 128
                        slotA = next
                        // position-- reads the current index, then moves one step toward the start
                        // of the table.
                        val raw = (keyTable!![state.position--].toLong() xor XOR_MASK).toInt().toByte()
                        // Narrowing raw + shift to a byte keeps it in byte range before the xor,
                        // and the char conversion wraps the sum at 16 bits.
                        state.current = (state.previous.code + ((raw + shift).toByte().toInt() xor key.toInt())).toChar()
                        // slotA and slotB advance on each table read but do not enter the
                        // character arithmetic.
                        slotB = (next + 67) % 128
                    } else {
                        val raw = (shortsTable!![state.position--].toLong() xor XOR_MASK).toInt().toShort()
                        state.current = (state.previous.code + ((raw + shift).toShort().toInt() xor key.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.count++
                }
            }
            out[0] = builder.toString()
        }

        // Builds a method name from the running sum of the key bytes.
        private fun decodeName(count: Int, offset: Short, base: Short, out: Array<Any?>) {
            // The output holds count * 4 + 1 bytes. With count 0 that is one byte, written before
            // any read from keyBytes.
            val size = count * 4 + 1
            // position and value start from offset and base. Each later byte is the previous value
            // plus the next key byte, so the bytes form a running sum.
            var position = 4 - offset * 2
            val source = keyBytes
            var value = 105 - base * 3
            val result = ByteArray(size)
            val last = size - 1
            var index: Int
            // A null keyBytes moves position forward once and adds its old value to value before
            // the first write.
            if (source == null) {
                val step = position
                index = 0
                position++
                value += step
            } else {
                index = 0
            }
            while (true) {
                result[index] = value.toByte()
                // The loop ends right after the last byte is written, so keyBytes is read only
                // between writes.
                if (index == last) {
                    // The String(byte[], hibyte) constructor with hibyte 0 maps each byte to one
                    // char in 0..255.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                val delta = source!![position]
                position++
                value += delta
            }
        }
    }
}
