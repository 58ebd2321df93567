/*
 * Pairs a Token with a LibraryVersion and bases equals and hashCode on both fields, while toString
 * returns text built by decode. Every member steps the static counters checkCounter and
 * guardCounter, which all instances share. The parity of a stepped value decides whether the
 * member returns or throws NullPointerException, so the outcome depends on earlier calls. decode
 * assembles its text one char at a time by calling methods found through reflection. It resolves
 * them with ClassResolver, caches them in its methodCache under fixed integer keys, and builds
 * their names with methodName from tableBytes.
 */
package com.nordarex.tsdk.crypto

import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method

class TokenBinding(private val token: Token, private val binding: LibraryVersion) {

    /**
     * Get the token.
     *
     * @return the token.
     */
    val tokenValue: Token
        get() {
            // These are counter updates only. The token is returned whatever the parity; from the
            // initial guardCounter of 1, checkCounter becomes 34 and guardCounter becomes 31.
            val step = guardCounter + 33
            checkCounter = step % 128
            val value = token
            val next = checkCounter + 125
            guardCounter = next % 128
            return value
        }

    /**
     * Get the binding.
     *
     * @return the binding.
     */
    val bindingValue: LibraryVersion
        get() {
            val step = guardCounter + 37
            checkCounter = step % 128
            // Returns the binding only when step is even. With the initial guardCounter of 1, step
            // is 38, so the binding is returned.
            if (step % 2 == 0) {
                return binding
            }
            throw NullPointerException()
        }

    /**
     * Format details about this binding to a string.
     *
     * @return the decoded description.
     */
    override fun toString(): String {
        val step = guardCounter + 87
        checkCounter = step % 128
        // rotation, offset and length are computed at run time from platform calls instead of
        // being stored as constants.
        val rotation = KeyEvent.getModifierMetaStateMask().toByte() + 4
        val elapsed = SystemClock.elapsedRealtime()
        // Long.signum yields -1, 0 or 1, so offset is always between 163 and 165.
        val offset = 164 - java.lang.Long.signum(elapsed)
        val length = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 6
        val out = arrayOfNulls<Any>(1)
        // reverse is true, so decode also runs its reversing pass. The decoded text comes back in
        // out[0], not as a return value.
        decode(rotation, offset, true, "", length, out)
        val s = (out[0] as String).intern()
        val next = checkCounter + 15
        guardCounter = next % 128
        if (next % 2 != 0) {
            return s
        }
        throw NullPointerException()
    }

    /**
     * Are two bindings equal to each other?
     *
     * @param other the object being compared with this binding.
     * @returns True if the binding is equal to this object;
     * false otherwise.
     */
    override fun equals(other: Any?): Boolean {
        // From the initial checkCounter of 0, step is 11. That is odd, so no exception is thrown
        // and counter becomes 11.
        val step = checkCounter + 11
        var counter = step % 128
        guardCounter = counter
        if (step % 2 == 0) {
            throw NullPointerException()
        }
        if (this === other) return true
        // For a different type, the result follows the parity of counter + 67. With counter 11 the
        // sum is 78, which is even, so the method returns false.
        if (other !is TokenBinding) {
            counter += 67
            checkCounter = counter % 128
            return counter % 2 != 0
        }
        // Tokens are compared by identity and bindings with equals, so two bindings with equal but
        // distinct Token objects are unequal.
        if (token !== other.token) return false
        if (binding == other.binding) return true
        val next = checkCounter + 123
        guardCounter = next % 128
        return false
    }

    /**
     * Compute hashcode for this object.
     *
     * @return the hash code for this object.
     */
    override fun hashCode(): Int {
        // Goes through computeHash, which ignores the selectors and the seed.
        return computeHash(arrayOf<Any?>(this), 1185594711, -1185594711, System.identityHashCode(this)) as Int
    }

    companion object {

        // Table read by methodName when building reflected method names.
        private var tableBytes: ByteArray? = byteArrayOf()

        // Counters stepped by decode.
        private var decodeCounter = 0
        private var decodeGuard = 1

        // Counters stepped on every call; their parity selects the branch taken.
        private var checkCounter = 0
        private var guardCounter = 1

        /**
         * Passed as the second int argument to the reflected per-character method for every
         * position.
         */
        private val decodeKey = -952213101

        @JvmStatic
        fun computeHash(args: Array<Any?>, selectorA: Int, selectorB: Int, seed: Int): Any? {
            // Only args[0] is read; selectorA, selectorB and seed have no effect.
            return hashOf(args)
        }

        private fun hashOf(args: Array<Any?>): Any {
            val target = args[0] as TokenBinding
            val step = checkCounter + 69
            guardCounter = step % 128
            // An odd step uses the usual 31 * a + b combination, so token hash 2 and binding hash
            // 5 give 67. An even step uses a division-based formula instead.
            val hash = if (step % 2 != 0) {
                target.token.hashCode() * 31 + target.binding.hashCode()
            } else {
                target.token.hashCode() / 65 - target.binding.hashCode()
            }
            val next = guardCounter + 37
            checkCounter = next % 128
            // The hash is returned only when next is even; otherwise NullPointerException is
            // thrown.
            if (next % 2 == 0) {
                return hash
            }
            throw NullPointerException()
        }

        /**
         * Decodes [encoded] into [out] with reflected helpers: shifts each char by [offset],
         * maps it through the key, then rotates by [rotation] and optionally reverses.
         */
        private fun decode(rotation: Int, offset: Int, reverse: Boolean, encoded: String?, length: Int, out: Array<Any?>) {
            // With length 0 the loop ends at once and the source is never read.
            val source = encoded?.toCharArray()
            val cursor = DecodeCursor()
            var chars = CharArray(length)
            cursor.index = 0
            var failure: Throwable? = null
            // Each position below length is processed in turn. The source char is shifted by
            // offset, then replaced by the reflected method's result for (char code, decodeKey),
            // and then the cursor is passed to a second reflected method.
            decoding@ while (true) {
                val position = cursor.index
                if (position >= length) {
                    // This rotates the buffer left by rotation, which must not exceed length. For
                    // example, "abcde" with rotation 2 becomes "cdeab": the first two chars move
                    // to the end and the rest shift to the front.
                    if (rotation > 0) {
                        val step = decodeCounter + 103
                        decodeGuard = step % 128
                        cursor.rotation = rotation
                        val copy = CharArray(length)
                        System.arraycopy(chars, 0, copy, 0, length)
                        val shift = cursor.rotation
                        System.arraycopy(copy, 0, chars, length - shift, shift)
                        val rest = cursor.rotation
                        System.arraycopy(copy, rest, chars, 0, length - rest)
                    }
                    // Builds the reversed buffer and calls the cursor method once per char, as the
                    // main loop does.
                    if (reverse) {
                        val reversed = CharArray(length)
                        cursor.index = 0
                        while (true) {
                            val current = cursor.index
                            if (current >= length) {
                                chars = reversed
                                break
                            }
                            val step = decodeGuard + 37
                            decodeCounter = step % 128
                            reversed[current] = chars[length - current - 1]
                            try {
                                val args = arrayOfNulls<Any>(2)
                                args[1] = cursor
                                args[0] = cursor
                                val cache = ClassResolver.methodCache
                                // Shares cache key 1146700402 with the main loop's second call, so
                                // whichever call runs first resolves the method for both.
                                var method = cache.get(1146700402)
                                if (method == null) {
                                    val first = ((Process.getThreadPriority(0) + 20) shr 6) + 40
                                    val second = (-1 - TextUtils.lastIndexOf("", '0', 0)).toChar()
                                    val scale = TypedValue.complexToFloat(0)
                                    val type = ClassResolver.resolve(
                                        first,
                                        second,
                                        (if (scale > 0.0f) 1 else if (scale == 0.0f) 0 else -1) + 475
                                    ) as Class<*>
                                    val zero: Byte = 0
                                    val names = arrayOfNulls<Any>(1)
                                    // A seed of 1 produces a different name from the seed of 0
                                    // used for the per-character method.
                                    methodName(zero.toInt(), zero.toInt(), (zero + 1).toShort(), names)
                                    method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                                    cache.put(1146700402, method)
                                }
                                (method as Method).invoke(null, *args)
                            } catch (e: Throwable) {
                                // Any failure here ends the whole decode, and the labelled break
                                // makes it reach the rethrow at the end.
                                failure = e
                                break@decoding
                            }
                        }
                    }
                    // Reached only when every position has been processed.
                    out[0] = String(chars)
                    return
                }
                val step = decodeGuard + 45
                decodeCounter = step % 128
                val sourceChar = source!![position]
                cursor.current = sourceChar
                // The shift is plain char code addition: offset 164 and char code 1 give 165.
                val mixed = (offset + sourceChar.code).toChar()
                chars[position] = mixed
                val transformed = try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = decodeKey
                    args[0] = mixed.code
                    val cache = ClassResolver.methodCache
                    var method = cache.get(-1852852329)
                    if (method == null) {
                        val friction = ViewConfiguration.getScrollFriction()
                        val distance = PointF.length(0.0f, 0.0f)
                        val type = ClassResolver.resolve(
                            (if (friction > 0.0f) 1 else if (friction == 0.0f) 0 else -1) + 43,
                            (46746 - (if (distance > 0.0f) 1 else if (distance == 0.0f) 0 else -1)).toChar(),
                            ExpandableListView.getPackedPositionGroup(0L) + 725
                        ) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        methodName(zero.toInt(), zero.toInt(), zero.toShort(), names)
                        // Looked up with two int parameters, which match the char code and
                        // decodeKey placed in args.
                        method = type.getMethod(names[0] as String, Int::class.java, Int::class.java)
                        cache.put(-1852852329, method)
                    }
                    (method as Method).invoke(null, *args) as Char
                } catch (e: Throwable) {
                    failure = e
                    break
                }
                // The reflected result overwrites the shifted char stored just before.
                chars[position] = transformed
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val cache = ClassResolver.methodCache
                    var method = cache.get(1146700402)
                    if (method == null) {
                        val type = ClassResolver.resolve(
                            TextUtils.indexOf("", '0', 0) + 41,
                            (-1 - TextUtils.lastIndexOf("", '0', 0, 0)).toChar(),
                            (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 475
                        ) as Class<*>
                        val zero: Byte = 0
                        val names = arrayOfNulls<Any>(1)
                        methodName(zero.toInt(), zero.toInt(), (zero + 1).toShort(), names)
                        method = type.getMethod(names[0] as String, Any::class.java, Any::class.java)
                        cache.put(1146700402, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    failure = e
                    break
                }
            }
            // This is reached only through a break that set failure. Method.invoke wraps errors
            // thrown by the target, so the cause is rethrown when there is one.
            val error = failure!!
            throw error.cause ?: error
        }

        /**
         * Builds a method name from [tableBytes], one char per byte.
         */
        private fun methodName(start: Int, units: Int, seed: Short, out: Array<Any?>) {
            // position starts at 4 - 3 * start and value at seed + 108. Each later byte adds the
            // next table entry as a signed delta.
            var position = 4 - start * 3
            var value = seed + 108
            val size = units * 4 + 1
            val table = tableBytes
            val bytes = ByteArray(size)
            var index = -1
            val last = size - 1
            // A null table moves position up by one and adds last to value.
            if (table == null) {
                position++
                value = last + value
            }
            while (true) {
                index++
                bytes[index] = value.toByte()
                // With units 0, as every caller passes, size is 1. The first byte is stored and
                // returned without reading the table.
                if (index == last) {
                    // Each byte becomes the char with the same low eight bits.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val delta = table!![position]
                position++
                value += delta
            }
        }
    }
}
