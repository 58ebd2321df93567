/*
 * Builds a ContainerConfig each time the object is invoked: createContainer decodes three strings
 * through decode, gets a Set<View> from Registry.dispatch and pairs them with fixed options and
 * policy. decode rebuilds each string from shortTable or byteTable, calling helper methods found
 * by reflection and cached in ReflectionCache.methods under integer keys, while decodeName builds
 * those helpers' names from keyBytes. Every table value and mask is XORed with MASK and narrowed
 * before use. The four index fields are shared state that each call rewrites modulo 128.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.ImageFormat
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerFactory61 : () -> ContainerConfig {
    /**
     * Only the low bits of the XOR survive, because every use narrows the result to Int, Short or
     * Byte.
     */
    private const val MASK = -0x0F5BBA5CFBB5F587L

    /**
     * decodeName subtracts successive bytes of this array from a running value; it starts empty
     * but non-null.
     */
    private var keyBytes: ByteArray? = ByteArray(0)
    private var keySeed: Int = 100
    /**
     * Read with !! on decode's short path, so it must hold entries before that path runs.
     */
    private var shortTable: ShortArray? = null
    private var indexMask: Int = 1755642413
    private var lengthMask: Int = 71961192
    private var charMask: Int = -814144197
    private var byteTable: ByteArray? = ByteArray(0)
    /**
     * Each of these four counters is only ever set to a sum modulo 128, so after their first
     * update they stay in 0..127.
     */
    private var readIndex: Int = 0
    private var writeIndex: Int = 1
    private var opIndex: Int = 0
    private var opNext: Int = 1

    /**
     * With opNext starting at 1, this sets opIndex to (1 + 67) % 128 = 68.
     */
    init {
        val step = opNext + 67
        opIndex = step % 128
    }

    // Decodes an obfuscated string from the key tables, resolving helper methods reflectively.
    private fun decode(key: Byte, lengthSeed: Int, charSeed: Int, offset: Int, delta: Short): String {
        // state carries the read position, the loop counter and the previous and current
        // characters between the steps below.
        val state = DecoderState()
        val builder = StringBuilder()
        var length: Int
        try {
            var method = ReflectionCache.methods[1450409688]
            if (method == null) {
                val owner = ReflectionCache.loadClass(
                    (android.os.Process.myPid() shr 22) + 67,
                    (38944 - View.MeasureSpec.getSize(0)).toChar(),
                    Color.argb(0, 0, 0, 0) + 829
                ) as Class<*>
                method = owner.getMethod(
                    decodeName(0, 0, 0),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                ReflectionCache.methods[1450409688] = method
            }
            length = (method as Method).invoke(null, lengthSeed, lengthMask) as Int
        } catch (e: Throwable) {
            // Rethrows the cause so that the helper's own exception escapes rather than the
            // reflective wrapper; it falls back to the original if there is no cause.
            throw (e.cause ?: e)
        }
        // A helper result of -1 means the length is stored in the tables and is recomputed below.
        val fromTable = length == -1
        if (fromTable) {
            val step = writeIndex + 33
            var next = step % 128
            readIndex = next
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            // Each byte is passed through a one-int reflected helper into a fresh array; only the
            // local copy changes, and the byteTable field keeps its values.
            var table = byteTable
            if (table != null) {
                next += 51
                writeIndex = next % 128
                val size = table.size
                val copy = ByteArray(size)
                for (k in 0 until size) {
                    val counter = writeIndex + 23
                    readIndex = counter % 128
                    val raw = table[k]
                    val converted: Byte
                    try {
                        var method = ReflectionCache.methods[41066018]
                        if (method == null) {
                            val complexToFloat = TypedValue.complexToFloat(0)
                            val owner = ReflectionCache.loadClass(
                                (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1) + 27,
                                (ExpandableListView.getPackedPositionGroup(0L) + 52538).toChar(),
                                View.getDefaultSize(0, 0) + 2165
                            ) as Class<*>
                            method = owner.getMethod(decodeName(0, 0, 1), Int::class.javaPrimitiveType)
                            ReflectionCache.methods[41066018] = method
                        }
                        converted = (method as Method).invoke(null, raw.toInt()) as Byte
                    } catch (e: Throwable) {
                        throw (e.cause ?: e)
                    }
                    copy[k] = converted
                }
                table = copy
            }
            if (table != null) {
                val counter = writeIndex + 49
                readIndex = counter % 128
                val source = byteTable
                val index: Int
                try {
                    var method = ReflectionCache.methods[1450409688]
                    if (method == null) {
                        val packedPositionForChild = ExpandableListView.getPackedPositionForChild(0, 0)
                        val maxVolume = AudioTrack.getMaxVolume()
                        val packedPositionForGroup = ExpandableListView.getPackedPositionForGroup(0)
                        val owner = ReflectionCache.loadClass(
                            66 - (if (packedPositionForChild < 0L) -1 else if (packedPositionForChild == 0L) 0 else 1),
                            (38945 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1)).toChar(),
                            (if (packedPositionForGroup < 0L) -1 else if (packedPositionForGroup == 0L) 0 else 1) + 829
                        ) as Class<*>
                        method = owner.getMethod(
                            decodeName(0, 0, 0),
                            Int::class.javaPrimitiveType,
                            Int::class.javaPrimitiveType
                        )
                        ReflectionCache.methods[1450409688] = method
                    }
                    // The table index comes from offset and indexMask through the same two-int
                    // helper used for the length.
                    index = (method as Method).invoke(null, offset, indexMask) as Int
                } catch (e: Throwable) {
                    throw (e.cause ?: e)
                }
                // The sum is narrowed to a byte, so it wraps: an entry of 120 plus 10 gives 130,
                // which becomes -126, and decode then returns "".
                length = ((source!![index].toLong() xor MASK).toInt().toByte() +
                        (lengthMask.toLong() xor MASK).toInt()).toByte().toInt()
            } else {
                // This short path runs only when byteTable is null; the index is offset plus the
                // unmasked indexMask.
                length = ((shortTable!![offset + (indexMask.toLong() xor MASK).toInt()].toLong() xor MASK)
                    .toInt().toShort() + (lengthMask.toLong() xor MASK).toInt()).toShort().toInt()
            }
        }
        // A length of zero or less skips all decoding and returns an empty string.
        if (length > 0) {
            // position starts at the end of the run and is decremented on each read, so entries
            // are consumed from the back towards offset.
            state.position = offset + length - 2 + (indexMask.toLong() xor MASK).toInt() + (if (fromTable) 1 else 0)
            val result: Any?
            try {
                var method = ReflectionCache.methods[1865008631]
                if (method == null) {
                    val owner = ReflectionCache.loadClass(
                        KeyEvent.getModifierMetaStateMask().toByte() + 42,
                        (ViewConfiguration.getDoubleTapTimeout() shr 16).toChar(),
                        (ViewConfiguration.getFadingEdgeLength() shr 16) + 182
                    ) as Class<*>
                    method = owner.getMethod(
                        "",
                        Any::class.java,
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        Any::class.java
                    )
                    ReflectionCache.methods[1865008631] = method
                }
                // This helper gets state, charSeed, charMask and the builder; its result must be a
                // StringBuilder or the cast below fails.
                result = (method as Method).invoke(null, state, charSeed, charMask, builder)
            } catch (e: Throwable) {
                throw (e.cause ?: e)
            }
            (result as StringBuilder).append(state.current)
            state.previous = state.current
            var table = byteTable
            if (table != null) {
                val size = table.size
                val copy = ByteArray(size)
                for (k in 0 until size) {
                    copy[k] = (table[k].toLong() xor MASK).toInt().toByte()
                }
                table = copy
            }
            // Bytes are used only when byteTable is non-null and writeIndex + 9 is even; otherwise
            // shortTable is read.
            val useBytes: Boolean
            if (table != null) {
                val counter = writeIndex + 9
                readIndex = counter % 128
                useBytes = counter % 2 == 0
            } else {
                val counter = writeIndex + 99
                readIndex = counter % 128
                useBytes = false
            }
            state.counter = 1
            // The counter starts at 1, so the loop adds length - 1 characters after the first.
            // Each one is the previous char code plus the narrowed (entry + delta) XOR key; for
            // example, previous 'A' (65), a narrowed value of 3 and a key of 0 give 68, 'D'.
            while (state.counter < length) {
                if (useBytes) {
                    val value = (byteTable!![state.position--].toLong() xor MASK).toInt().toByte()
                    state.current = (state.previous.code + ((value + delta).toByte().toInt() xor key.toInt())).toChar()
                } else {
                    val value = (shortTable!![state.position--].toLong() xor MASK).toInt().toShort()
                    state.current = (state.previous.code + ((value + delta).toShort().toInt() xor key.toInt())).toChar()
                }
                builder.append(state.current)
                state.previous = state.current
                state.counter++
            }
        }
        return builder.toString()
    }

    /**
     * When opIndex + 7 is odd, the newly built config is returned.
     */
    override fun invoke(): ContainerConfig {
        val step = opIndex + 7
        opNext = step % 128
        if (step % 2 != 0) {
            return createContainer()
        }
        createContainer()
        throw NullPointerException()
    }

    fun createContainer(): ContainerConfig {
        val complexToFraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        // Each argument is derived from platform calls, and intern() returns the canonical
        // instance for equal strings.
        val first = decode(
            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toByte(),
            (if (complexToFraction > 0.0f) 1 else if (complexToFraction == 0.0f) 0 else -1) - 18,
            885838071 - Color.blue(0),
            -1827598420 - (ViewConfiguration.getMaximumFlingVelocity() shr 16),
            (Gravity.getAbsoluteGravity(0, 0) - 51).toShort()
        ).intern()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val second = decode(
            (android.os.Process.myTid() shr 22).toByte(),
            -18 - (android.os.Process.myTid() shr 22),
            Color.rgb(0, 0, 0) + 902615295,
            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) - 1827598419,
            (96 - Gravity.getAbsoluteGravity(0, 0)).toShort()
        ).intern()
        // At runtime the cast checks only that the result is a Set; because of erasure, its
        // elements are not checked as View.
        @Suppress("UNCHECKED_CAST")
        val set = Registry.dispatch(
            arrayOfNulls<Any>(0),
            1871544825,
            -1871544811,
            System.currentTimeMillis().toInt()
        ) as Set<View>
        // Options and policy are fixed values, independent of the decoded strings.
        val options = ContainerOptions(ContainerType.DEFAULT, 0, 64)
        val policy = ContainerPolicy.DEFAULT
        val elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        val third = decode(
            (ImageFormat.getBitsPerPixel(0) + 1).toByte(),
            AndroidCharacter.getMirror('0').code - 66,
            885838086 - TextUtils.indexOf("", '0', 0),
            (if (elapsedRealtimeNanos < 0L) -1 else if (elapsedRealtimeNanos == 0L) 0 else 1) - 1827598390,
            (-89 - (ViewConfiguration.getTapTimeout() shr 16)).toShort()
        ).intern()
        // The argument order is first, second, the view set, options, policy, third.
        val container = ContainerConfig(first, second, set, options, policy, third)
        // Advances opIndex after every build, which changes the parity check in the next invoke.
        val step = opNext + 93
        opIndex = step % 128
        return container
    }

    /**
     * Produces one byte per output char and returns them as ISO_8859_1, so each byte maps to
     * exactly one char. The length is 1 - size * 4, so size 0 gives a single byte and never reads
     * keyBytes, while size 1 or more gives a negative size, which makes ByteArray throw
     * NegativeArraySizeException.
     */
    private fun decodeName(size: Int, start: Int, seed: Byte): String {
        var index = 4 - start * 2
        var value = seed * 3 + 102
        val key = keyBytes
        val count = 1 - size * 4
        val out = ByteArray(count)
        val last = count - 1
        var pos: Int
        // With no key, the start index moves up by one and the first value is reduced by the old
        // index.
        if (key == null) {
            var next = index
            next++
            pos = 0
            value = -index + value
            index = next
        } else {
            pos = 0
        }
        // Each later byte is the running value minus keyBytes[index], with index moving forward;
        // toByte keeps only the low 8 bits.
        while (true) {
            out[pos] = value.toByte()
            if (pos == last) {
                return String(out, Charsets.ISO_8859_1)
            }
            pos++
            val step = key!![index]
            index++
            value = -step + value
        }
    }
}
