/*
 * Supplies a two-argument Kotlin function reference bound to a TransactionController; when
 * invoked, it hands a Binding and an optional Throwable to TransactionController.handleResult. Its
 * name and signature strings are rebuilt at construction by decodeString. decodeString reads byte
 * or short tables XORed with MASK and reflectively calls static helpers found through MethodCache,
 * caching each Method under an integer key. decodeName builds the short method names for those
 * lookups. The tables, keys and counters all live in the companion and are shared by every
 * instance.
 */
package com.nordarex.tsdk.crypto

import android.os.SystemClock
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import java.lang.reflect.Method
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The arguments follow FunctionReferenceImpl's order: arity 2, the bound receiver,
 * TransactionController as owner, the name and signature built by the two run blocks, and flags 0.
 */
internal class OnResultFunction(receiver: Any?) : FunctionReferenceImpl(
    2,
    receiver,
    TransactionController::class.java,
    run {
        /**
         * decodeString returns its result through a one-slot array, and the interned string
         * becomes the reference's name.
         */
        val out = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getScrollBarFadeDuration() shr 16).toByte(),
            23 - (ViewConfiguration.getEdgeSlop() shr 16),
            240065641 - (ViewConfiguration.getTapTimeout() shr 16),
            2142052441 + (ViewConfiguration.getTouchSlop() shr 8),
            (ViewConfiguration.getMaximumFlingVelocity() shr 16).toShort(),
            out
        )
        (out[0] as String).intern()
    },
    run {
        // This second string is built the same way as the name and becomes the reference's
        // signature.
        val out = arrayOfNulls<Any>(1)
        decodeString(
            (ViewConfiguration.getLongPressTimeout() shr 16).toByte(),
            114 - (ViewConfiguration.getFadingEdgeLength() shr 16),
            (ViewConfiguration.getMinimumFlingVelocity() shr 16) + 240065641,
            2142052472 - (ViewConfiguration.getWindowTouchSlop() shr 8),
            (KeyEvent.getMaxKeyCode() shr 16).toShort(),
            out
        )
        (out[0] as String).intern()
    },
    0
), Function2<Any?, Any?, Any?> {
    companion object {
        // XOR mask applied to the encoded tables and keys
        private val MASK = 0xf0a445a3044a0a79uL.toLong()

        /** Builds a short name from [dataBytes] and stores it in out[0]. */
        private fun decodeName(length: Byte, start: Int, offset: Int, out: Array<Any?>) {
            // The table is read from offset * 4 + 4, the first byte is start * 3 + 102, and the
            // string holds length * 4 + 1 bytes. Every call here passes length 0, so size is 1 and
            // the loop stores that first byte and returns without reading the table.
            var index = offset * 4 + 4
            var value = start * 3 + 102
            val size = length * 4 + 1
            val table = dataBytes
            val bytes = ByteArray(size)
            var position: Int
            if (table == null) {
                // With no table, the first byte comes from size and index instead of start.
                value = size + -index
                index++
                position = 0
            } else {
                position = 0
            }
            while (true) {
                val next = position + 1
                bytes[position] = value.toByte()
                if (next == size) {
                    // each byte becomes the char with the same low 8 bits
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte is the previous value minus the next table entry, and only the
                // low 8 bits are kept when it is stored.
                val step = table!![index]
                index++
                position = next
                value += -step
            }
        }

        private var dataBytes: ByteArray? = ByteArray(0)
        private var dataSalt: Int = 191
        /**
         * Short table that decodeString uses whenever bytesValue is null.
         */
        private var dividerShorts: ShortArray? = null
        /**
         * stateIndex and stateFlag are advanced modulo 128 as decodeString passes through its
         * branches.
         */
        private var stateIndex: Int = 0
        private var stateFlag: Int = 1
        /**
         * counterA is only read, by invoke and handleResult; counterB receives their sums modulo
         * 128.
         */
        private var counterA: Int = 0
        private var counterB: Int = 1
        /**
         * keyOne and keyTwo are mostly used XORed with MASK, and keyTwo is also passed raw to the
         * length lookup. keyThree is passed raw to the character-building call.
         */
        private var keyOne: Int = -2078747170
        private var keyTwo: Int = 71961200
        private var keyThree: Int = -168105594
        /**
         * Byte table that, when non-null, drives the table path of decodeString in place of
         * dividerShorts.
         */
        private var bytesValue: ByteArray? = ByteArray(0)

        /** Rebuilds an encoded string from the tables and stores it in out[0]. */
        private fun decodeString(mask: Byte, lengthKey: Int, mode: Int, offset: Int, shift: Short, out: Array<Any?>) {
            // Padding carries the read position, the sequence number and the current and previous
            // characters between the reflective call and the loop below.
            val padding = Padding()
            val builder = StringBuilder()
            val y = keyTwo
            // The length comes from a static two-int method called reflectively with lengthKey and
            // keyTwo. The Method is resolved once, through MethodCache and decodeName, and later
            // calls reuse it from the cache under 1450409688.
            var length: Int = try {
                val args = arrayOfNulls<Any>(2)
                args[1] = y
                args[0] = lengthKey
                val cache = MethodCache.cache
                var method = cache[1450409688]
                if (method == null) {
                    val type = MethodCache.loadClass(
                        66 - KeyEvent.getModifierMetaStateMask().toByte(),
                        ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 38944).toChar(),
                        (ViewConfiguration.getLongPressTimeout() shr 16) + 829
                    ) as Class<*>
                    val names = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 0, names)
                    method = type.getMethod(names[0] as String, Int::class.java, Int::class.java)
                    cache.put(1450409688, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (e: Throwable) {
                // Reflection wraps failures in InvocationTargetException, so the cause is rethrown
                // to give callers the helper's own exception.
                throw e.cause ?: e
            }
            val fromTable: Boolean
            // A result of -1 selects the table path, where the length is recomputed from
            // bytesValue or dividerShorts.
            if (length == -1) {
                val step = stateIndex + 25
                stateFlag = step % 128
                fromTable = true
            } else {
                fromTable = false
            }
            if (fromTable) {
                val step = stateFlag + 9
                stateIndex = step % 128
                var table = bytesValue
                if (step % 2 != 0) {
                    val quotient = 8 / 0
                }
                if (table != null) {
                    val size = table.size
                    val bytes = ByteArray(size)
                    // Each byte of bytesValue goes through a second cached static helper into a
                    // fresh array. bytesValue itself is left unchanged and is read again directly
                    // below.
                    for (index in 0 until size) {
                        val counter = stateFlag + 107
                        stateIndex = counter % 128
                        val value = table[index]
                        val converted = try {
                            val args = arrayOf<Any?>(value.toInt())
                            val cache = MethodCache.cache
                            var method = cache[41066018]
                            if (method == null) {
                                val type = MethodCache.loadClass(
                                    27 - View.resolveSizeAndState(0, 0, 0),
                                    ((ViewConfiguration.getMaximumFlingVelocity() shr 16) + 52538).toChar(),
                                    2165 - (ViewConfiguration.getPressedStateDuration() shr 16)
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                decodeName(0, 1, 0, names)
                                method = type.getMethod(names[0] as String, Int::class.java)
                                cache.put(41066018, method)
                            }
                            (method as Method).invoke(null, *args) as Byte
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        bytes[index] = converted
                    }
                    table = bytes
                }
                // With a byte table, the length is the masked table byte, at an index the helper
                // derives from offset and keyOne, plus masked keyTwo, truncated to a byte so it
                // falls in -128..127. Otherwise it is read from dividerShorts at offset plus
                // masked keyOne and truncated to a short.
                length = if (table != null) {
                    val source = bytesValue
                    val key = keyOne
                    val index = try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = key
                        args[0] = offset
                        val cache = MethodCache.cache
                        var method = cache[1450409688]
                        if (method == null) {
                            val first = 66 - KeyEvent.getModifierMetaStateMask().toByte()
                            val nanos = SystemClock.elapsedRealtimeNanos()
                            val type = MethodCache.loadClass(
                                first,
                                ((if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1) + 38943).toChar(),
                                828 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, names)
                            method = type.getMethod(names[0] as String, Int::class.java, Int::class.java)
                            cache.put(1450409688, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    ((source!![index].toLong() xor MASK).toInt().toByte() + (keyTwo.toLong() xor MASK).toInt())
                        .toByte().toInt()
                } else {
                    ((dividerShorts!![offset + (keyOne.toLong() xor MASK).toInt()].toLong() xor MASK).toInt().toShort()
                        + (keyTwo.toLong() xor MASK).toInt()).toShort().toInt()
                }
            }
            // A length of zero or less skips all building and yields an empty string.
            if (length > 0) {
                // Characters are read backwards from this index, which is one higher on the table
                // path because extra is 1 there.
                val start = offset + length - 2 + (keyOne.toLong() xor MASK).toInt()
                val extra: Int
                if (fromTable) {
                    val counter = stateFlag + 47
                    stateIndex = counter % 128
                    extra = 1
                } else {
                    extra = 0
                }
                padding.dividerPadding = start + extra
                val x = keyThree
                // A third cached helper receives the padding, mode, keyThree and builder. Whatever
                // it leaves in padding.current is appended as the first character.
                val result = try {
                    val args = arrayOfNulls<Any>(4)
                    args[3] = builder
                    args[2] = x
                    args[1] = mode
                    args[0] = padding
                    val cache = MethodCache.cache
                    var method = cache[1865008631]
                    if (method == null) {
                        val first = 41 - (ViewConfiguration.getPressedStateDuration() shr 16)
                        val second = Gravity.getAbsoluteGravity(0, 0).toChar()
                        val friction = ViewConfiguration.getScrollFriction()
                        val type = MethodCache.loadClass(
                            first,
                            second,
                            183 - (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1)
                        ) as Class<*>
                        method = type.getMethod("", Any::class.java, Int::class.java, Int::class.java, Any::class.java)
                        cache.put(1865008631, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                (result as StringBuilder).append(padding.current)
                padding.previous = padding.current
                // This XORed copy only decides useBytes, by being non-null; the loop reads
                // bytesValue directly.
                var table = bytesValue
                if (table != null) {
                    val size = table.size
                    val bytes = ByteArray(size)
                    for (index in 0 until size) {
                        bytes[index] = (table[index].toLong() xor MASK).toInt().toByte()
                    }
                    table = bytes
                }
                val useBytes = table != null
                // The sequence starts at 1 because the first character has already been appended.
                padding.sequence = 1

                while (padding.sequence < length) {
                    if (useBytes) {
                        val value = (bytesValue!![padding.dividerPadding--].toLong() xor MASK).toInt().toByte()
                        // Each character is the previous one's code plus the table value, offset
                        // by shift, truncated and XORed with mask. For example, previous code 65,
                        // value 3, shift 0 and mask 0 give 68.
                        padding.current = (padding.previous.code + ((value + shift).toByte().toInt() xor mask.toInt())).toChar()
                    } else {
                        val value = (dividerShorts!![padding.dividerPadding--].toLong() xor MASK).toInt().toShort()
                        padding.current = (padding.previous.code + ((value + shift).toShort().toInt() xor mask.toInt())).toChar()
                    }
                    builder.append(padding.current)

                    padding.previous = padding.current
                    padding.sequence++
                }
            }

            out[0] = builder.toString()
        }
    }

    // With counterA at 0, step is 47 and odd, so even is 0 and invoke returns Unit after
    // handleResult; next is 35, also odd.
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = counterA + 47
        counterB = step % 128
        val even = if (step % 2 == 0) 1 else 0
        // These casts throw ClassCastException unless p1 is a Binding and p2 is a Throwable or
        // null.
        handleResult(p1 as Binding, p2 as Throwable?)
        val unit = Unit
        if (even != 1) {
            val next = counterA + 35
            counterB = next % 128
            if ((if (next % 2 == 0) 0 else 1) != 1) {
                val quotient = 18 / 0
                return unit
            }
            return unit
        }
        throw NullPointerException()
    }

    fun handleResult(binding: Binding, e: Throwable?) {
        val step = counterA + 25
        counterB = step % 128
        // The bound receiver must be a TransactionController; a null receiver or one of any other
        // type makes this cast throw.
        TransactionController.handleResult(receiver as TransactionController, binding, e)
        val next = counterA + 81
        counterB = next % 128
    }
}
