/*
 * Exposes a one-argument function that hands each TintEvent to the TerminalSession6 it was built
 * with, through the FunctionReferenceImpl base. The name and signature strings passed to that base
 * are produced during construction by referenceName and referenceSignature. Each of these derives
 * five parameters from platform calls and passes them to decodeString. decodeString gets a length
 * and a start position from methods loaded by reflection, then builds each character from the
 * previous one plus a masked, shifted, key-xored table entry. decodeName builds the method names
 * for those reflective lookups, and the companion counters and tables are shared by every
 * instance.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Function reference bound to a [TerminalSession6]; its name and signature strings are
 * decoded when the reference is constructed.
 */
internal class TintEventReference(delegate: Any) :
    FunctionReferenceImpl(1, delegate, TerminalSession6::class.java, referenceName(), referenceSignature(), 0),
    Function1<TintEvent, Any?> {

    /**
     * Calls dispatch and updates the shared counters before and after it; each sum is reduced
     * modulo 128, so from their non-negative starting values invokeState and invokeCounter stay
     * within 0..127.
     */
    override fun invoke(p1: TintEvent) {
        val first = invokeCounter + 69
        invokeState = first % 128
        dispatch(p1)
        val second = invokeState + 77
        invokeCounter = second % 128
        if (second % 2 != 0) throw NullPointerException()
    }

    /**
     * boundReceiver is the delegate given to the FunctionReferenceImpl constructor, cast to
     * TerminalSession6 here; a delegate of any other type fails with ClassCastException at the
     * first event rather than at construction.
     */
    fun dispatch(tu1: TintEvent) {
        val step = invokeCounter + 107
        invokeState = step % 128
        if (step % 2 != 0) {
            (boundReceiver as TerminalSession6).handleEvent(tu1)
        } else {
            (boundReceiver as TerminalSession6).handleEvent(tu1)
            throw NullPointerException()
        }
    }

    /**
     * Holds the tables, seeds and counters used while decoding; they are shared by all instances
     * and are not synchronized.
     */
    companion object {
        // 0xf0a445a3044a0a79 as a signed long
        private const val XOR_MASK = -0x0F5BBA5CFBB5F587L

        /**
         * Read only by decodeName; when it is null, decodeName takes a different starting value.
         */
        private var stringTable: ByteArray? = byteArrayOf()
        private var tableSeed = 77
        private var decodeCounter = 0
        private var decodeParity = 1
        private var invokeCounter = 0
        private var invokeState = 1
        /**
         * Fallback source for characters and lengths, used wherever byteTable is null.
         */
        private var shortTable: ShortArray? = null
        /**
         * These seeds are combined with the caller's parameters to form lengths, indices and the
         * per-step key for the reflective helper.
         */
        private var seedA = -244185412
        private var seedB = 71961163
        private var seedC = -541678695
        private var byteTable: ByteArray? = byteArrayOf()

        @JvmStatic
        private fun referenceName(): String {
            // TextUtils.lastIndexOf on an empty string returns -1, so key is 114, and
            // Color.blue(0) is 0, so shift is 26.
            val key = (TextUtils.lastIndexOf("", '0') + 115).toByte()
            val minVolume = AudioTrack.getMinVolume()
            // lengthSeed is -30, -29 or -28 for a positive, zero or negative minimum volume.
            val lengthSeed = -29 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
            val indexSeed = 604198548 - ExpandableListView.getPackedPositionType(0L)
            // getMirror('0') returns '0' because a digit has no mirror form, so offset is
            // 180876139 - 48 = 180876091.
            val offset = 180876139 - AndroidCharacter.getMirror('0').code
            val shift = (26 - Color.blue(0)).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(key, lengthSeed, indexSeed, offset, shift, out)
            // decodeString always stores a String in out[0], so this cast holds; intern returns
            // the pooled instance of equal strings.
            return (out[0] as String).intern()
        }

        @JvmStatic
        private fun referenceSignature(): String {
            // Any max key code below 65536 shifts to 0, so key is -26; the fading edge length
            // shifts to 0 in the same way, giving lengthSeed 38.
            val key = ((KeyEvent.getMaxKeyCode() shr 16) - 26).toByte()
            val lengthSeed = (ViewConfiguration.getFadingEdgeLength() shr 16) + 38
            // indexOf on an empty string returns -1, giving indexSeed 604198548; offset is
            // 180876111 and shift is -92 + 1 = -91.
            val indexSeed = 604198547 - TextUtils.indexOf("", '0', 0)
            val offset = 180876111 - Color.red(0)
            val shift = (-92 - TextUtils.indexOf("", '0')).toShort()
            val out = arrayOfNulls<Any>(1)
            decodeString(key, lengthSeed, indexSeed, offset, shift, out)
            return (out[0] as String).intern()
        }

        /**
         * Writes the decoded string to out[0]; a non-positive length yields an empty string.
         */
        private fun decodeString(
            xorKey: Byte,
            lengthSeed: Int,
            indexSeed: Int,
            offset: Int,
            shift: Short,
            out: Array<Any?>
        ) {
            val state = DecodeState()
            val builder = StringBuilder()
            val lengthKey = seedB
            // The length comes from a two-int static method resolved by reflection and cached in
            // ReflectLoader.methodCache under a fixed key, so class loading and name building
            // happen only on the first call.
            var length = try {
                val args = arrayOf<Any?>(lengthSeed, lengthKey)
                val cache = ReflectLoader.methodCache
                var method = cache[1450409688]
                if (method == null) {
                    val owner = ReflectLoader.loadClass(
                        TextUtils.lastIndexOf("", '0', 0, 0) + 68,
                        ((ViewConfiguration.getPressedStateDuration() shr 16) + 38944).toChar(),
                        Color.red(0) + 829
                    ) as Class<*>
                    val nameKey: Byte = 0
                    val nameSeed = (nameKey + 1).toByte()
                    val nameOut = arrayOfNulls<Any>(1)
                    decodeName(nameKey, nameSeed.toInt(), (-nameSeed).toByte().toInt(), nameOut)
                    method = owner.getMethod(
                        nameOut[0] as String,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType
                    )
                    cache[1450409688] = method
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Rethrowing the cause unwraps the InvocationTargetException from Method.invoke,
                // so callers see the helper's own exception.
                throw e.cause ?: e
            }
            // A length of -1 selects the table path, but only when the parity step is even; any
            // other length is used as returned.
            val missing = length == -1
            val fromTable = if (missing) {
                val step = decodeParity + 109
                decodeCounter = step % 128
                step % 2 == 0
            } else {
                false
            }
            if (fromTable) {
                // Builds a copy of byteTable in which each byte passes through a reflective
                // one-int helper. The copy is held only in the local table, which makes the
                // non-null check below true.
                var table = byteTable
                if (table != null) {
                    val step = decodeParity + 3
                    decodeCounter = step % 128
                    val size = table.size
                    val decoded = ByteArray(size)
                    var i = 0
                    while (i < size) {
                        val tick = decodeParity + 39
                        decodeCounter = tick % 128
                        if (tick % 2 != 0) {
                            val raw = table[i]
                            val value = try {
                                val args = arrayOf<Any?>(raw.toInt())
                                val cache = ReflectLoader.methodCache
                                var method = cache[41066018]
                                if (method == null) {
                                    val elapsedRealtime = SystemClock.elapsedRealtime()
                                    val owner = ReflectLoader.loadClass(
                                        28 - (if (elapsedRealtime < 0L) -1 else if (elapsedRealtime == 0L) 0 else 1),
                                        (52538 - (android.os.Process.myTid() shr 22)).toChar(),
                                        2165 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                                    ) as Class<*>
                                    val nameKey: Byte = 0
                                    val nameSeed = nameKey
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(nameKey, nameSeed.toInt(), (nameSeed - 1).toByte().toInt(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[41066018] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[i] = value
                            // always throws ArithmeticException
                            i %= 0
                        } else {
                            val raw = table[i]
                            val value = try {
                                val args = arrayOf<Any?>(raw.toInt())
                                val cache = ReflectLoader.methodCache
                                var method = cache[41066018]
                                if (method == null) {
                                    val uptimeMillis = SystemClock.uptimeMillis()
                                    val owner = ReflectLoader.loadClass(
                                        28 - (if (uptimeMillis < 0L) -1 else if (uptimeMillis == 0L) 0 else 1),
                                        (52538 - TextUtils.indexOf("", "")).toChar(),
                                        (ViewConfiguration.getWindowTouchSlop() shr 8) + 2165
                                    ) as Class<*>
                                    val nameKey: Byte = 0
                                    val nameSeed = nameKey
                                    val nameOut = arrayOfNulls<Any>(1)
                                    decodeName(nameKey, nameSeed.toInt(), (nameSeed - 1).toByte().toInt(), nameOut)
                                    method = owner.getMethod(nameOut[0] as String, Int::class.javaPrimitiveType)
                                    cache[41066018] = method
                                }
                                (method as Method).invoke(null, *args) as Byte
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            decoded[i] = value
                            i++
                        }
                    }
                    table = decoded
                }
                if (table != null) {
                    // Reads the companion byteTable at an index produced by the two-int helper
                    // from offset and seedA.
                    val staticTable = byteTable
                    val indexKey = seedA
                    val index = try {
                        val args = arrayOf<Any?>(offset, indexKey)
                        val cache = ReflectLoader.methodCache
                        var method = cache[1450409688]
                        if (method == null) {
                            val owner = ReflectLoader.loadClass(
                                (ViewConfiguration.getTapTimeout() shr 16) + 67,
                                (38944 - TextUtils.indexOf("", "")).toChar(),
                                829 - Drawable.resolveOpacity(0, 0)
                            ) as Class<*>
                            val nameKey: Byte = 0
                            val nameSeed = (nameKey + 1).toByte()
                            val nameOut = arrayOfNulls<Any>(1)
                            decodeName(nameKey, nameSeed.toInt(), (-nameSeed).toByte().toInt(), nameOut)
                            method = owner.getMethod(
                                nameOut[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            cache[1450409688] = method
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // The masked byte and the masked seedB are added and narrowed to a Byte, so
                    // length falls in -128..127 and only positive results are decoded.
                    length = ((staticTable!![index].toLong() xor XOR_MASK).toInt().toByte()
                            + (seedB.toLong() xor XOR_MASK).toInt()).toByte().toInt()
                } else {
                    // With no byte table, the length comes from shortTable at offset plus masked
                    // seedA and is narrowed to a Short.
                    length = ((shortTable!![offset + (seedA.toLong() xor XOR_MASK).toInt()].toLong() xor XOR_MASK)
                        .toInt().toShort() + (seedB.toLong() xor XOR_MASK).toInt()).toShort().toInt()
                }
            }
            if (length > 0) {
                // Characters are read backward from this start, since the loop below
                // post-decrements pos; the table path starts one entry later.
                state.pos = offset + length - 2 + (seedA.toLong() xor XOR_MASK).toInt() + (if (fromTable) 1 else 0)
                val stepKey = seedC
                // The reflective helper receives the state, indexSeed, seedC and the builder, sets
                // state.current to the first character and returns the builder.
                val target = try {
                    val args = arrayOf<Any?>(state, indexSeed, stepKey, builder)
                    val cache = ReflectLoader.methodCache
                    var method = cache[1865008631]
                    if (method == null) {
                        val owner = ReflectLoader.loadClass(
                            41 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                            Color.blue(0).toChar(),
                            182 - (ViewConfiguration.getMinimumFlingVelocity() shr 16)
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
                (target as StringBuilder).append(state.current)
                state.previous = state.current
                var table = byteTable
                // Makes a masked copy of byteTable; on an even step the copy starts at index 1, so
                // entry 0 stays zero. The loop below reads byteTable itself, not this copy.
                if (table != null) {
                    val step = decodeCounter + 125
                    decodeParity = step % 128
                    val size: Int
                    val decoded: ByteArray
                    var i: Int
                    if (step % 2 != 0) {
                        size = table.size
                        decoded = ByteArray(size)
                        i = 0
                    } else {
                        size = table.size
                        decoded = ByteArray(size)
                        i = 1
                    }
                    while (i < size) {
                        decoded[i] = (table[i].toLong() xor XOR_MASK).toInt().toByte()
                        i++
                    }
                    table = decoded
                }
                // fromBytes is true exactly when byteTable is non-null, which picks the byte or
                // short source for every remaining character.
                val fromBytes = if (table != null) {
                    val step = decodeCounter + 1
                    decodeParity = step % 128
                    true
                } else {
                    false
                }
                // The counter starts at 1 because the first character is already appended, so the
                // result has length characters in all.
                state.index = 1
                while (state.index < length) {
                    if (fromBytes) {
                        val b = (byteTable!![state.pos--].toLong() xor XOR_MASK).toInt().toByte()
                        // Each character adds (masked entry + shift), wrapped to a byte, xored
                        // with the key, to the previous char code: with previous 65, entry 10,
                        // shift 26 and key 114, 36 xor 114 = 86, giving code 151.
                        state.current = (state.previous.code + ((b + shift).toByte().toInt() xor xorKey.toInt())).toChar()
                    } else {
                        val s = (shortTable!![state.pos--].toLong() xor XOR_MASK).toInt().toShort()
                        // Same rule with the short table, where the sum wraps at 16 bits instead
                        // of 8.
                        state.current = (state.previous.code + ((s + shift).toShort().toInt() xor xorKey.toInt())).toChar()
                    }
                    builder.append(state.current)
                    state.previous = state.current
                    state.index++
                }
            }
            out[0] = builder.toString()
        }

        /**
         * Builds a string of 1 - 3*key chars. Each byte is the previous value minus the next
         * stringTable entry.
         */
        private fun decodeName(
            key: Byte,
            seed: Int,
            start: Int,
            out: Array<Any?>
        ) {
            val table = stringTable
            var value = 105 - seed * 3
            // With key 0, as every caller passes, size is 1, so the loop writes one byte and
            // returns before it reads stringTable.
            val size = 1 - key * 3
            var pos = start + 4
            val bytes = ByteArray(size)
            val last = size - 1
            var i = 0
            if (table == null) {
                // A null table replaces the starting value with last minus that value.
                value = last + -value
            }
            while (true) {
                pos++
                bytes[i] = value.toByte()
                val next = i + 1
                // Returns once the last index has been written, so the table is read only size - 1
                // times.
                if (i == last) {
                    // hibyte 0: every byte becomes the low half of a char
                    out[0] = String(CharArray(size) { (bytes[it].toInt() and 0xff).toChar() })
                    return
                }
                // pos was just incremented, so the first read is at start + 5.
                val b = table!![pos]
                i = next
                value += -b
            }
        }
    }
}
