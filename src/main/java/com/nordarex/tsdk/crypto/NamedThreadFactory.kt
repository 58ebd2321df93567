/*
 * Creates non-daemon, normal-priority threads named from a prefix, a factory number shared by
 * every instance and a per-factory thread number, and wraps each task so a timestamp is dispatched
 * first whenever two decoded strings are equal. Each string it needs is produced at run time by
 * decoded. decoded unpacks pairs of ints into chars and runs them through a 16-round Feistel-style
 * pass. The round steps are Method objects found through ClassResolver and cached under integer
 * ids. The companion init must fill byteTable, keyOffset and intTable before any decoding, because
 * decodeString and decodeName read all three.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger

/**
 * The constructor taking a prefix is private, so callers use the no-argument constructor, which
 * supplies a decoded prefix.
 */
class NamedThreadFactory private constructor(prefix: String) : ThreadFactory {

    /**
     * Fixed at construction as prefix, '-', the global factory number and a decoded suffix; for
     * prefix "p" and factory number 1 this starts "p-1", and each thread's own number is appended
     * after the suffix.
     */
    private val namePrefix: String
    /**
     * Atomic, so concurrent newThread calls on one factory never get the same number; it starts at
     * 1 for every factory.
     */
    private val threadNumber = AtomicInteger(1)

    init {
        // threadCounter lives in the companion, so the second factory created in the process gets
        // 2 here; the shift yields 0 for any velocity below 65536, leaving a decoded length of 8.
        this.namePrefix = prefix + '-' + threadCounter.getAndIncrement() +
            decoded(intArrayOf(), 8 - (ViewConfiguration.getMinimumFlingVelocity() shr 16))
    }

    constructor() : this(decoded(intArrayOf(), TextUtils.indexOf("", "") + 7))

    override fun newThread(runnable: Runnable): Thread {
        // The decoded length here is 7 minus the shifted edge slop, so it also depends on a
        // platform value.
        val mode = decoded(intArrayOf(), 7 - (ViewConfiguration.getEdgeSlop() shr 16))
        val task = if (mode == decoded(intArrayOf(), ExpandableListView.getPackedPositionType(0L) + 5))
            Runnable { runWithTimestamp(runnable) } else runnable
        // A null group makes the thread join the creating thread's group, and a stack size of 0
        // leaves the stack size to the runtime.
        val t = Thread(null, task, namePrefix + threadNumber.getAndIncrement(), 0)

        // A new thread inherits daemon status and priority from its creator, so both are reset
        // here so that pool threads neither block nor skip process exit depending on who called.
        if (t.isDaemon)
            t.isDaemon = false
        if (t.priority != Thread.NORM_PRIORITY)
            t.priority = Thread.NORM_PRIORITY

        return t
    }

    companion object {
        /**
         * Shared by all factories, so factory numbers keep growing across instances for the life
         * of the process.
         */
        private val threadCounter = AtomicInteger(1)
        private var byteTable: ByteArray? = null
        private var keyOffset: Int = 0
        private var intTable: IntArray? = null

        init {
            initKeys()
            initIntTable()
        }

        private fun runWithTimestamp(runnable: Runnable) {
            // toInt keeps only the low 32 bits of the millisecond clock; the wrapped task then
            // runs on the same thread right after this call.
            ThreadTracker.dispatch(arrayOf<Any>(), -1889503766, 1889503767, System.currentTimeMillis().toInt())
            runnable.run()
        }

        private fun initKeys() {
            byteTable = byteArrayOf()
            keyOffset = 5
        }

        // Decrypts a string and returns its interned form.
        private fun decoded(keys: IntArray, count: Int): String {
            // A single-slot holder that decodeString fills; the cast below expects a String there.
            val out = arrayOfNulls<Any>(1)
            decodeString(keys, count, out)
            return (out[0] as String).intern()
        }

        // Feistel-style decryption of packed char pairs; the round helpers are
        // looked up reflectively and cached by id.
        private fun decodeString(keys: IntArray, count: Int, out: Array<Any?>) {
            val state = FeistelState()
            val chars = CharArray(4)
            val result = CharArray(keys.size * 2)
            // Each entry of intTable is passed through a static int-to-int method before use; the
            // first lookup stores that method under its id, and later entries reuse it.
            var table = intTable
            if (table != null) {
                val resolved = IntArray(table.size)
                for (idx in table.indices) {
                    resolved[idx] = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val cls = ClassResolver.loadClass(
                                34 - (Process.myPid() shr 22),
                                (ViewConfiguration.getScrollBarSize() shr 8).toChar(),
                                1194 - (ViewConfiguration.getEdgeSlop() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            val length = byteTable!!.size.toByte()
                            decodeName((keyOffset - 5).toByte(), length.toShort(), (length - 4).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, table[idx]) as Int
                    } catch (e: Throwable) {
                        // Reflection wraps thrown errors in InvocationTargetException, so the
                        // cause is rethrown to give callers the method's own exception.
                        throw e.cause ?: e
                    }
                }
                table = resolved
            }

            // The size of the mapped table sets how many subkeys the block loop uses.
            val length = table!!.size
            val subkeys = IntArray(length)
            // Maps intTable a second time, in the same way, to produce the values copied into
            // subkeys.
            var source = intTable
            if (source != null) {
                val resolved = IntArray(source.size)
                var idx = 0
                while (idx < source.size) {
                    resolved[idx] = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[2088758631]
                        if (method == null) {
                            val firstArg = View.MeasureSpec.makeMeasureSpec(0, 0) + 34
                            val minVolume = AudioTrack.getMinVolume()
                            val cpuTime = Process.getElapsedCpuTime()
                            val cls = ClassResolver.loadClass(
                                firstArg,
                                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1).toChar(),
                                1195 - (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            val tableLength = byteTable!!.size.toByte()
                            decodeName((keyOffset - 5).toByte(), tableLength.toShort(), (tableLength - 4).toByte().toShort(), name)
                            method = cls.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache[2088758631] = method
                        }
                        (method as Method).invoke(null, source[idx]) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    idx++
                }
                source = resolved
            }

            System.arraycopy(source, 0, subkeys, 0, length)

            state.index = 0
            while (state.index < keys.size) {
                val pos = state.index
                val first = keys[pos]
                // Each int supplies a high and a low 16-bit char, so two ints form one 64-bit
                // block; 0x00410042 yields chars 0x41 and 0x42.
                chars[0] = (first shr 16).toChar()
                chars[1] = first.toChar()
                chars[2] = (keys[pos + 1] shr 16).toChar()
                chars[3] = keys[pos + 1].toChar()

                // Recombining the chars rebuilds the two original ints as the left and right
                // 32-bit halves.
                state.left = (chars[0].code shl 16) + chars[1].code
                state.right = (chars[2].code shl 16) + chars[3].code

                // Called once before the rounds and once after each block, so each block starts
                // from the same subkey order.
                FeistelState.reverseKeys(subkeys)
                // Each round XORs the left half with one subkey, maps it, lets the reflective step
                // combine it with the state, and shifts the halves.
                for (round in 0 until 16) {
                    state.left = state.left xor subkeys[round]
                    val mapped = FeistelState.roundFunction(state.left)
                    val next = try {
                        val cache = ClassResolver.methodCache
                        var method = cache[-525720768]
                        if (method == null) {
                            val cls = ClassResolver.loadClass(
                                51 - Color.blue(0),
                                (9557 - Color.green(0)).toChar(),
                                3031 - View.getDefaultSize(0, 0)
                            ) as Class<*>
                            val offset = (keyOffset - 5).toByte()
                            val name = arrayOfNulls<Any>(1)
                            decodeName(offset, offset.toShort(), offset.toShort(), name)
                            method = cls.getMethod(
                                name[0] as String,
                                Any::class.java, Int::class.javaPrimitiveType, Any::class.java, Any::class.java
                            )
                            cache[-525720768] = method
                        }
                        (method as Method).invoke(null, state, mapped, state, state) as Int
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    state.left = state.right
                    state.right = next
                }

                val left = state.left
                val right = state.right
                // The last two subkeys are applied after the rounds with the halves crossed, so
                // subkeys needs at least 18 entries.
                val newRight = left xor subkeys[16]
                state.right = newRight
                val newLeft = right xor subkeys[17]
                state.left = newLeft
                chars[0] = (newLeft ushr 16).toChar()
                chars[1] = newLeft.toChar()
                chars[2] = (newRight ushr 16).toChar()
                chars[3] = newRight.toChar()

                FeistelState.reverseKeys(subkeys)
                // Output is written at twice the block index; if the index grows by 2 per block,
                // the block at index 2 fills result[4] to result[7].
                val at = state.index
                result[at * 2] = chars[0]
                result[at * 2 + 1] = chars[1]
                result[at * 2 + 2] = chars[2]
                result[at * 2 + 3] = chars[3]

                // Advances the state to the next block.
                try {
                    val cache = ClassResolver.methodCache
                    var method = cache[-1688645334]
                    if (method == null) {
                        val cls = ClassResolver.loadClass(
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 52,
                            (31654 - KeyEvent.keyCodeFromString("")).toChar(),
                            View.MeasureSpec.getSize(0) + 2113
                        ) as Class<*>
                        val offset = (keyOffset - 5).toByte()
                        val stride = (offset + 3).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(offset, stride.toShort(), (stride - 3).toByte().toShort(), name)
                        method = cls.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1688645334] = method
                    }
                    (method as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }

            // Only the first count chars are kept, so any chars after them in the last block are
            // dropped.
            out[0] = String(result, 0, count)
        }

        private fun initIntTable() {
            intTable = intArrayOf()
        }

        private fun decodeName(offset: Byte, length: Short, stride: Short, out: Array<Any?>) {
            // The first byte is length plus 117; each later byte adds the next entry of byteTable,
            // read from index 4 minus twice the stride.
            var value = length + 117
            var index = 4 - stride * 2
            val arr = byteTable
            // The output size is 1 minus four times the offset, so an offset of -1 gives 5 bytes
            // and an offset of 0 gives 1.
            val size = 1 - offset * 4
            val buffer = ByteArray(size)
            val last = size - 1
            var bufIdx = 0
            // With no table, the start index moves up by one and the last buffer index is added to
            // the starting value.
            if (arr == null) {
                index++
                value = last + value
            }

            while (true) {
                buffer[bufIdx] = value.toByte()
                val nextIdx = bufIdx + 1
                if (bufIdx == last) {
                    // Each byte becomes one char with a zero high byte.
                    out[0] = String(CharArray(buffer.size) { (buffer[it].toInt() and 0xff).toChar() })
                    return
                }
                val delta = arr!![index]
                index++
                bufIdx = nextIdx
                value += delta
            }
        }
    }
}
