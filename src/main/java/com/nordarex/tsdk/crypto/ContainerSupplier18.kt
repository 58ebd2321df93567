/*
 * Supplies a ComponentSpec whenever it is invoked as a Function0: invoke calls createContainer,
 * which builds two strings through decryptString, fetches a string set from DispatchTable.call,
 * and wraps them with a PRIMARY dependency and DEFAULT mode. decryptString rebuilds text from the
 * shared chars table by mapping characters through static methods found by reflection, then
 * optionally rotates, reverses and shifts the result. Those methods are cached in
 * ReflectionCache.cache under fixed integer keys, with their names produced by decodeChars from
 * keyBytes. The counters seedBase, seedStep, indexA and indexB are object-wide state updated
 * modulo 128, and their parity picks branches inside decryptString.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.os.SystemClock
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

internal object ContainerSupplier18 : Function0<Any> {
    /**
     * Byte source read by index in decodeChars; it starts empty, and only a null value takes a
     * separate path there.
     */
    private var keyBytes: ByteArray? = ByteArray(0)
    private var keySeed: Int = 0x21
    private var chars: CharArray? = CharArray(0)

    /**
     * Counters kept in 0..127; seedStep parity decides where the table mapping starts and which
     * rotation branch runs.
     */
    private var seedBase: Int = 0
    private var seedStep: Int = 0x1
    private var indexA: Int = 0
    private var indexB: Int = 0x1

    /**
     * Starts indexA at 34, since (1 + 33) % 128 is 34.
     */
    init {
        indexA = (0x1 + 0x21) % 128
    }

    // Builds a string from the char table, shaped by the key bytes of input and by params.
    private fun decryptString(reverse: Boolean, params: IntArray, input: String?, out: Array<Any?>) {
        val counter = seedStep
        seedBase = (counter + 89) % 128
        // ISO_8859_1 gives one byte per char, so raw[pos] is the flag for output position pos; a
        // null input leaves raw null and skips the mixing stage entirely.
        val raw = if (input != null) {
            val next = counter + 43
            seedBase = next % 128
            val value = input.toByteArray(Charsets.ISO_8859_1)
            if (next % 2 != 0) {
                // an odd counter ends in an integer division by zero
                throw ArithmeticException("/ by zero")
            }
            value
        } else null

        val state = DecodeState()
        // params is read as start, length, shift and skip, so it needs at least four entries.
        val start = params[0]
        val length = params[1]
        val shift = params[2]
        val skip = params[3]

        var source = chars
        // Maps each char of the table through a one-int reflective method; when step is odd the
        // loop starts at index 1, leaving decoded[0] as the zero char.
        if (source != null) {
            val step = seedStep + 13
            var next = step % 128
            seedBase = next
            val decoded = CharArray(source.size)
            var idx = if (step % 2 != 0) 1 else 0
            next += 73
            seedStep = next % 128
            while (idx < source.size) {
                val value: Char
                try {
                    val args = arrayOf<Any?>(source[idx].code)
                    val cache = ReflectionCache.cache
                    // The first lookup resolves the class and the name, then stores the Method so
                    // later calls skip reflection.
                    var method = cache[436394827]
                    if (method == null) {
                        val owner = ReflectionCache.resolveClass(51 - View.combineMeasuredStates(0, 0),
                            ((ViewConfiguration.getTapTimeout() shr 16) + 15254).toChar(),
                            View.resolveSizeAndState(0, 0, 0) + 424) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeChars(0, 0, 0, name)
                        method = owner.getMethod(name[0] as String, Int::class.java)
                        cache[436394827] = method
                    }
                    value = (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    // Rethrowing the cause unwraps the reflective wrapper, so callers see the
                    // invoked method's own exception.
                    throw e.cause ?: e
                }
                decoded[idx] = value
                idx++
            }
            source = decoded
        }

        var pivot = CharArray(length)
        // pivot is the window [start, start + length) of the table; a window past the table's end
        // throws.
        System.arraycopy(source, start, pivot, 0x0, length)
        if (raw != null) {
            val mixed = CharArray(length)
            state.index = 0x0
            var third = 0.toChar()

            // Each output char combines the pivot char with the previous output char, and raw[pos]
            // == 1 picks which of two methods does it, so every position depends on the one
            // before.
            while (state.index < length) {
                val pos = state.index
                if (raw[pos] == 1.toByte()) {
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(pivot[pos].code, third.code)
                        val cache = ReflectionCache.cache
                        var method = cache[927710185]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                SystemClock.elapsedRealtimeNanos().compareTo(0L) + 33,
                                View.MeasureSpec.makeMeasureSpec(0x0, 0x0).toChar(),
                                (ViewConfiguration.getMaximumFlingVelocity() shr 0x10) + 1194
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(0, 1, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            cache[927710185] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mixed[pos] = value
                } else {
                    val value: Char
                    try {
                        val args = arrayOf<Any?>(pivot[pos].code, third.code)
                        val cache = ReflectionCache.cache
                        var method = cache[2014389375]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                69 - ExpandableListView.getPackedPositionGroup(0x0L),
                                (32226 - (ViewConfiguration.getScrollBarFadeDuration() shr 0x10)).toChar(),
                                Color.blue(0x0) + 934
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeChars(0, 0x13, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.java, Int::class.java)
                            cache[2014389375] = method
                        }
                        value = (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    mixed[pos] = value
                }

                // Carries this output into the next position's call; the first position uses the
                // zero char.
                third = mixed[state.index]

                // advances state.index
                try {
                    // The loop ends only if this call moves state.index forward.
                    val args = arrayOf<Any?>(state, state)
                    val cache = ReflectionCache.cache
                    var method = cache[625315228]
                    if (method == null) {
                        method = (ReflectionCache.resolveClass(
                            51 - ExpandableListView.getPackedPositionGroup(0x0L),
                            (SystemClock.elapsedRealtime().compareTo(0L) - 1).toChar(),
                            41 - ExpandableListView.getPackedPositionForGroup(0).compareTo(0L)
                        ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                        cache[625315228] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            pivot = mixed
        }
        if (skip > 0) {
            val step = seedStep + 87
            seedBase = step % 128
            if (step % 0x2 != 0) {
                val temp = CharArray(length)
                System.arraycopy(pivot, 0x0, temp, 0x1, length)
                System.arraycopy(temp, 0x1, pivot, length % skip, skip)
                System.arraycopy(temp, skip, pivot, 0x1, length * skip)
            } else {
                // Left rotation by skip: for length 5, skip 2 and "abcde", temp[0..2) goes to
                // pivot[3..5) and temp[2..5) to pivot[0..3), giving "cdeab".
                val temp = CharArray(length)
                System.arraycopy(pivot, 0x0, temp, 0x0, length)
                val offset = length - skip
                System.arraycopy(temp, 0x0, pivot, offset, skip)
                System.arraycopy(temp, skip, pivot, 0x0, offset)
            }
        }
        // Writes the chars in reverse order into a new array, so "abc" becomes "cba".
        if (reverse) {
            var step = seedBase
            seedStep = (step + 79) % 128
            val temp2 = CharArray(length)
            state.index = 0x0
            step += 69
            seedStep = step % 128
            while (state.index < length) {
                temp2[state.index] = pivot[length - state.index - 1]
                state.index++
            }
            pivot = temp2
        }
        // Lowers every char by params[2], the same value as shift; with shift 3, 'd' becomes 'a'.
        if (shift > 0) {
            seedStep = (seedBase + 41) % 128
            state.index = 0x0

            while (state.index < length) {
                pivot[state.index] = pivot[state.index] - params[2]
                state.index++
            }
        }

        // The result goes back through out, which the caller allocates with a single slot.
        out[0x0] = String(pivot)
    }

    fun createContainer(): ComponentSpec {
        val first = arrayOfNulls<Any>(1)
        decryptString(true, intArrayOf(), "", first)
        // Interning makes equal names share one String instance.
        val name = (first[0] as String).intern()
        val second = arrayOfNulls<Any>(1)
        decryptString(true, intArrayOf(), "", second)
        val label = (second[0] as String).intern()
        @Suppress("UNCHECKED_CAST")
        val set = DispatchTable.call(arrayOfNulls<Any>(0), -1500058892, 1500058899,
            System.currentTimeMillis().toInt()) as Set<String>
        // Both remaining arguments are fixed here: a PRIMARY dependency with count 2 and DEFAULT
        // mode.
        val container = ComponentSpec(name, label, set, Dependencies(DependencyKind.PRIMARY, 2),
            SpecMode.DEFAULT, "")
        indexA = (indexB + 9) % 128
        return container
    }

    override fun invoke(): Any {
        // The counters are updated around the call, so each invoke builds a new ComponentSpec and
        // leaves them changed.
        indexB = (indexA + 0x3b) % 128
        val container = createContainer()
        indexA = (indexB + 5) % 128
        return container
    }

    // Decodes a member name from keyBytes.
    private fun decodeChars(n: Int, seedA: Byte, seedB: Byte, out: Array<Any?>) {
        val raw = keyBytes
        // Output length is 1 - 3n, so n must be 0 or negative; with n = 0 only one byte is
        // written, and the loop returns before reading raw.
        val len = 1 - n * 3
        // The first byte is seedA * 3 + 65, and start is the read position in raw, so it moves
        // before each read.
        var current = seedA * 3 + 65
        var start = 3 - seedB * 3
        val result = ByteArray(len)

        val last = len - 1
        var i = 0

        // When raw is null, the first byte becomes start - current instead.
        if (raw == null) {
            current = -current + start
        }
        while (true) {
            start++
            result[i] = current.toByte()
            if (i == last) {
                out[0] =
                    java.lang.String(result, 0) as String
                return
            }
            // Each later byte is the previous one minus the next keyBytes entry, a running
            // difference.
            current = -raw!![start] + current
            i++
        }
    }
}
