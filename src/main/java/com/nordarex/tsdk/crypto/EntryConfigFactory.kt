/*
 * Builds a ScrollContainer configuration and exposes the builder as a zero-argument function
 * through the shared INSTANCE. invoke hands off to createConfig, which gets three text values from
 * decodeString, a set from SetProvider and default layout and mode values, then assembles them.
 * decodeString copies a slice of the companion's character table and can pass each character
 * through reflected helper methods, then rotate, reverse and shift the result. decodeName rebuilds
 * the names of those helper methods. Both decoders read tables that the companion initializer
 * fills before it creates INSTANCE, and most methods read and rewrite the stateA to stateD
 * counters.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.jvm.internal.Lambda

internal class EntryConfigFactory : Lambda<ScrollContainer>(0), Function0<ScrollContainer> {

    // Decodes a string from the shared character table and stores it in result[0]
    private fun decodeString(reverse: Boolean, params: IntArray, key: String?, result: Array<Any?>) {
        val keyBytes: ByteArray? = if (key != null) (key as java.lang.String).getBytes("") else null
        val state = DecodeState()
        // params holds four values in order: the start index into the table, the slice length, the
        // amount subtracted from each character and the rotation distance.
        val offset = params[0]
        val length = params[1]
        val shift = params[2]
        val rotation = params[3]
        var table = charTable
        if (table != null) {
            val size = table.size
            val decodedTable = CharArray(size)
            // Before slicing, every table entry is replaced by the character that a reflected
            // single-int method returns for that entry's code.
            for (i in 0 until size) {
                val source = table[i]
                decodedTable[i] = try {
                    val args = arrayOf<Any?>(source.code)
                    val cache = ReflectionLoader.methodCache
                    // Reflected methods are looked up once and kept in
                    // ReflectionLoader.methodCache under a fixed integer key, so later calls skip
                    // class loading and name decoding.
                    var method = cache[436394827]
                    if (method == null) {
                        val cls = ReflectionLoader.loadClass(
                            51 - (ViewConfiguration.getJumpTapTimeout() shr 16),
                            ((ViewConfiguration.getMinimumFlingVelocity() shr 16) + 15254).toChar(),
                            424 - (ViewConfiguration.getWindowTouchSlop() shr 8)
                        ) as Class<*>
                        val names = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0, names)
                        method = cls.getMethod(names[0] as String, Integer.TYPE)
                        cache[436394827] = method
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Reflection wraps exceptions thrown by the target method in
                    // InvocationTargetException. Rethrowing the cause lets callers see the
                    // original exception, and the throwable itself is rethrown when it has no
                    // cause.
                    throw e.cause ?: e
                }
            }
            // Only the local reference changes, so charTable keeps its stored contents and every
            // call converts the table again.
            table = decodedTable
        }

        var chars = CharArray(length)
        // Copies length characters starting at offset; offset plus length must stay within the
        // table or arraycopy throws.
        System.arraycopy(table, offset, chars, 0, length)
        // With a key, each position is mixed according to its key byte. A byte of 1 uses the
        // helper cached under 927710185 and any other value uses the one under 2014389375. Both
        // receive the current character and the previously produced output character, and the key
        // must have at least length bytes.
        if (keyBytes != null) {
            val counter = stateB + 99
            stateA = counter % 128
            val mixed = CharArray(length)
            state.index = 0
            var previous = '\u0000'
            while (true) {
                val position = state.index
                if (position >= length) {
                    chars = mixed
                    break
                }
                if (keyBytes[position].toInt() == 1) {
                    val branch = stateB + 9
                    stateA = branch % 128
                    if (branch % 2 != 0) {
                        val source = chars[position]
                        mixed[position] = try {
                            val args = arrayOf<Any?>(source.code, previous.code)
                            val cache = ReflectionLoader.methodCache
                            var method = cache[927710185]
                            if (method == null) {
                                val minVolume = AudioTrack.getMinVolume()
                                val cls = ReflectionLoader.loadClass(
                                    Color.blue(0) + 34,
                                    View.resolveSize(0, 0).toChar(),
                                    1194 - (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1)
                                ) as Class<*>
                                val names = arrayOfNulls<Any>(1)
                                decodeName(0, 1, 0, names)
                                method = cls.getMethod(names[0] as String, Integer.TYPE, Integer.TYPE)
                                cache[927710185] = method
                            }
                            (method as Method).invoke(null, *args) as Char
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        throw NullPointerException()
                    }
                    val source = chars[position]
                    mixed[position] = try {
                        val args = arrayOf<Any?>(source.code, previous.code)
                        val cache = ReflectionLoader.methodCache
                        var method = cache[927710185]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val cls = ReflectionLoader.loadClass(
                                33 - TextUtils.lastIndexOf("", '0', 0, 0),
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1).toChar(),
                                Color.argb(0, 0, 0, 0) + 1194
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 1, 0, names)
                            method = cls.getMethod(names[0] as String, Integer.TYPE, Integer.TYPE)
                            cache[927710185] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    val source = chars[position]
                    mixed[position] = try {
                        val args = arrayOf<Any?>(source.code, previous.code)
                        val cache = ReflectionLoader.methodCache
                        var method = cache[2014389375]
                        if (method == null) {
                            val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                            val packedPosition = ExpandableListView.getPackedPositionForGroup(0)
                            val cls = ReflectionLoader.loadClass(
                                (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1) + 69,
                                ((if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1) + 32226).toChar(),
                                933 - TextUtils.indexOf("", '0')
                            ) as Class<*>
                            val names = arrayOfNulls<Any>(1)
                            decodeName(0, 19, 0, names)
                            method = cls.getMethod(names[0] as String, Integer.TYPE, Integer.TYPE)
                            cache[2014389375] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // previous holds the output character just written, so each position's result
                // depends on the one before it.
                previous = mixed[state.index]
                // Advances the decoder state
                try {
                    // The loop ends only when state.index reaches length, and this reflected call
                    // on the state object is the only step in the loop that changes the index, so
                    // it must advance it.
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionLoader.methodCache
                    var method = cache[625315228]
                    if (method == null) {
                        val cpuTime = android.os.Process.getElapsedCpuTime()
                        method = (ReflectionLoader.loadClass(
                            51 - KeyEvent.getDeadChar(0, 0),
                            TextUtils.getTrimmedLength("").toChar(),
                            (if (cpuTime < 0L) -1 else if (cpuTime == 0L) 0 else 1) + 40
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
        }

        // Rotates left by rotation places. With length 5 and rotation 2, split is 3, so abcde
        // becomes cdeab; a rotation larger than length makes split negative and arraycopy throws.
        if (rotation > 0) {
            val copy = CharArray(length)
            System.arraycopy(chars, 0, copy, 0, length)
            val split = length - rotation
            System.arraycopy(copy, 0, chars, split, rotation)
            System.arraycopy(copy, rotation, chars, 0, split)
        }

        // Reversal runs after rotation, so in that example cdeab becomes baedc.
        if (reverse) {
            val reversed = CharArray(length)
            state.index = 0
            while (true) {
                var position = state.index
                if (position >= length) {
                    chars = reversed
                    break
                }
                reversed[position] = chars[length - position - 1]
                position++
                state.index = position
            }
        }

        // Subtracts params[2] from every character code; with a shift of 3, a stored d comes out
        // as a.
        if (shift > 0) {
            val counter = stateA + 43
            stateB = counter % 128
            var position = 0
            while (true) {
                state.index = position
                position = state.index
                if (position >= length) {
                    break
                }
                chars[position] -= params[2]
                position++
            }
        }

        val decoded = String(chars)
        val counter = stateA + 83
        stateB = counter % 128
        // The string comes back through result[0] instead of a return value, so callers pass a
        // one-element array and cast its first entry.
        result[0] = decoded
    }

    override fun invoke(): ScrollContainer {
        // stateD is rewritten from stateC on each call and the parity of the sum picks the path;
        // both paths build the value with createConfig.
        val counter = stateC + 27
        stateD = counter % 128
        val config: ScrollContainer
        if (counter % 2 == 0) {
            config = createConfig()
            val trap = 23 / 0
        } else {
            config = createConfig()
        }
        return config
    }

    /**
     * Each decoded string is interned, so equal text shares one instance from the JVM string pool.
     */
    fun createConfig(): ScrollContainer {
        val first = arrayOfNulls<Any>(1)
        decodeString(false, intArrayOf(), "", first)
        val title = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decodeString(true, intArrayOf(), null, second)
        val subtitle = (second[0] as String).intern()
        // The set comes from SetProvider.provide with fixed integer arguments and the current time
        // truncated to Int. The cast to Set<Nothing> is unchecked, so element types are not
        // verified at runtime.
        @Suppress("UNCHECKED_CAST")
        val set = SetProvider.provide(
            arrayOfNulls<Any>(0),
            -1500058892,
            1500058899,
            System.currentTimeMillis().toInt()
        ) as Set<Nothing>
        // The layout kind and the entry mode are fixed to DEFAULT and both numeric layout values
        // are -1, so only the decoded strings and the set vary between calls.
        val layout = LayoutSpec(LayoutKind.DEFAULT, -1, -1)
        val mode = EntryMode.DEFAULT
        val third = arrayOfNulls<Any>(1)
        decodeString(true, intArrayOf(), "", third)
        val label = (third[0] as String).intern()
        // Arguments go to ScrollContainer in the order title, subtitle, set, layout, mode, label.
        val config = ScrollContainer(title, subtitle, set, layout, mode, label)
        val counter = stateC + 65
        stateD = counter % 128
        if (counter % 2 != 0) {
            return config
        }
        val trap = 38 / 0
        return config
    }

    // Rebuilds a method name from the name table and stores it in result[0]
    private fun decodeName(count: Short, start: Int, offset: Short, result: Array<Any?>) {
        // Works as a running sum: the first byte is start*3+65 and each later byte adds the next
        // nameTable entry to the previous value. Reading starts at index 4 when offset is 0,
        // because index is incremented before each read.
        val data = nameTable
        // The output length is 1 - count*4, so a count of 0 gives a single byte and the method
        // returns before reading nameTable, while a count of -1 gives five bytes.
        val size = 1 - count * 4
        var index = 3 - offset * 2
        var value = start * 3 + 65
        val bytes = ByteArray(size)
        val last = size - 1
        var position: Int
        if (data == null) {
            value = last + index
            position = 0
        } else {
            position = 0
        }
        while (true) {
            index++
            bytes[position] = value.toByte()
            val next = position + 1
            // The byte at position last is the final one, so the string is built before any
            // further table read.
            if (position == last) {
                // Each byte becomes one character with a zero high byte
                result[0] = String(bytes, Charsets.ISO_8859_1)
                return
            }
            val b = data!![index]
            position = next
            // The byte is widened to Int for the addition, and toByte later keeps only the low
            // eight bits, so the sums wrap modulo 256.
            value = b + value
        }
    }

    /**
     * Holds the tables and counters shared by every call on every instance.
     */
    companion object {
        private var nameTable: ByteArray? = null
        private var nameSeed = 0
        private var charTable: CharArray? = null

        // Counters that drive the branch checks
        private var stateA = 0
        private var stateB = 0
        private var stateC = 0
        private var stateD = 0

        @JvmField
        val INSTANCE: EntryConfigFactory

        /**
         * The tables are set before INSTANCE is created, so any decode reached through INSTANCE
         * finds them non-null; the counters start as 0 and 1 pairs.
         */
        init {
            initNameTable()
            stateA = 0
            stateB = 1
            stateC = 0
            stateD = 1
            initCharTable()
            INSTANCE = EntryConfigFactory()
            // stateC becomes (1 + 111) % 128, which is 112, and because 112 is even the
            // conditional branch is skipped on this start.
            val counter = stateD + 111
            stateC = counter % 128
            if (counter % 2 != 0) {
                val trap = 49 / 0
            }
        }

        private fun initCharTable() {
            charTable = charArrayOf()
        }

        /**
         * Sets nameTable together with nameSeed; the initializer runs this first.
         */
        private fun initNameTable() {
            nameTable = byteArrayOf()
            nameSeed = 8
        }
    }
}
