/*
 * Builds an immutable record of a session step from a code byte, five flags, three optional ids,
 * and lists of steps and entries. Construction passes several fields to ValueChecks.dispatch, and
 * toString returns text rebuilt by decodeString. decodeString runs each character through
 * transformChar, moves its DecodeState forward with advance, then rotates and optionally reverses
 * the result. Both helpers find static methods by reflection and keep them in ClassResolver's
 * shared methodCache.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method

data class SessionStepRecord(
    val code: Byte,

    val flagA: Boolean,

    val flagB: Boolean?,

    val flagC: Boolean,

    val flagD: Boolean,

    val flagE: Boolean,

    val idA: Long?,

    val idB: Long?,

    val idC: Long?,

    val steps: List<Step>,

    val entries: List<Entry>
) {
    init {
        // Only code, the three ids and steps are passed, each in a one-element array with a
        // constant pair and the current time cut to Int; the flags and entries are not.
        ValueChecks.dispatch(arrayOf<Any?>(code), 1525054374, -1525054361, System.currentTimeMillis().toInt())
        ValueChecks.dispatch(arrayOf<Any?>(idA), -713989779, 713989803, System.currentTimeMillis().toInt())
        ValueChecks.dispatch(arrayOf<Any?>(idB), -713989779, 713989803, System.currentTimeMillis().toInt())
        ValueChecks.dispatch(arrayOf<Any?>(idC), -713989779, 713989803, System.currentTimeMillis().toInt())
        ValueChecks.dispatch(arrayOf<Any?>(steps), 134495465, -134495450, System.currentTimeMillis().toInt())
    }

    /**
     * Interning makes repeated calls that yield equal text share one String instance.
     */
    override fun toString(): String = decodeString(1, 92, true, "", 3).intern()

    private companion object {
        private const val keySeed = 97
        private val keyBytes = byteArrayOf()
        private const val charKey = -952213031

        /**
         * Rebuilds a protected string: every character is passed through a transform resolved at runtime,
         * then the result is rotated by [shift] and, if [reverse] is set, reversed.
         */
        fun decodeString(
            shift: Int,
            offset: Int,
            reverse: Boolean,
            source: String,
            length: Int
        ): String {
            val chars = source.toCharArray()
            val state = DecodeState()
            var out = CharArray(length)
            state.index = 0
            while (state.index < length) {
                val position = state.index
                state.current = chars[position]
                // Offset is added to the raw character code before the transform, so one source
                // gives different output for each offset.
                out[position] = transformChar((offset + state.current.code).toChar())
                // The loop never changes state.index itself; it ends only because advance moves
                // the index forward.
                advance(state)
            }
            if (shift > 0) {
                state.shift = shift
                val copy = CharArray(length)
                System.arraycopy(out, 0, copy, 0, length)
                // With the next copy this rotates left by shift: for length 3 and shift 1, [a,b,c]
                // becomes [b,c,a].
                System.arraycopy(copy, 0, out, length - state.shift, state.shift)
                System.arraycopy(copy, state.shift, out, 0, length - state.shift)
            }
            if (reverse) {
                val reversed = CharArray(length)
                state.index = 0
                while (state.index < length) {
                    val position = state.index
                    // Reading from the far end reverses the array, so the rotated [b,c,a] becomes
                    // [a,c,b].
                    reversed[position] = out[length - position - 1]
                    advance(state)
                }
                out = reversed
            }
            return String(out)
        }

        // Looks up (and caches) the character transform and applies it to one character.
        fun transformChar(c: Char): Char = try {
            val cache = ClassResolver.methodCache
            // A miss resolves the method once; it is later invoked with no receiver, so it must be
            // static.
            var method = cache[-1852852329]
            if (method == null) {
                val cls = ClassResolver.loadClass(44, 46746.toChar(), 725) as Class<*>
                method = cls.getMethod(
                    buildName(-1, 0, 0),
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType
                )
                cache[-1852852329] = method
            }
            (method as Method).invoke(null, c.code, charKey) as Char
        } catch (e: Throwable) {
            // Reflection wraps exceptions thrown by the target; rethrowing the cause surfaces the
            // original, and an exception without a cause is rethrown unchanged.
            throw e.cause ?: e
        }

        // Looks up (and caches) the step function that moves the decoding state forward.
        fun advance(state: DecodeState) {
            try {
                val cache = ClassResolver.methodCache
                var method = cache[1146700402]
                if (method == null) {
                    val cls = ClassResolver.loadClass(40, 0.toChar(), 475) as Class<*>
                    // State is passed as both arguments, so the target reads and updates the same
                    // object.
                    method = cls.getMethod(buildName(-1, 1, 0), Any::class.java, Any::class.java)
                    cache[1146700402] = method
                }
                (method as Method).invoke(null, state, state)
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
        }

        // Builds a method name from the key table; each byte becomes one character.
        fun buildName(base: Byte, offset: Short, count: Short): String {
            var index = base + 4
            // With count 0 the length is 1, so the loop returns after its first character and
            // keyBytes is never read.
            val length = 1 - count * 4
            var value = offset + 108
            val chars = CharArray(length)
            var position = -1
            val last = length - 1
            while (true) {
                position++
                chars[position] = (value and 0xFF).toChar()
                if (position == last) {
                    return String(chars)
                }
                index++
                value += keyBytes[index]
            }
        }
    }
}
