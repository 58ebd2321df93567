/*
 * Runs an onTimeout callback five seconds after the most recent start() call, with each new
 * start() cancelling the previous countdown first. startTimer must run before start(), because
 * scheduling goes through a nullable timer and is silently skipped while it is null. startTimer
 * builds the Timer through TimerFactory.create, passing a string that decodeString produces at
 * runtime. decodeString and buildString read the static tables in the companion and call helper
 * methods that are found by reflection and cached in ReflectionCache.
 */
package com.nordarex.tsdk.crypto

import java.lang.reflect.Method
import java.util.Timer
import java.util.TimerTask

class SessionTimeout(
    private val timerFactory: TimerFactory,
    private val onTimeout: () -> Unit,
) {
    /**
     * Delay in milliseconds between start() and the onTimeout call.
     */
    private val timeoutMs = 5_000L

    /**
     * Null until startTimer runs, and null again after cancelTimer; start() schedules nothing
     * while it is null.
     */
    private var timer: Timer? = null
    /**
     * Starts as an ExpiryTask that nothing schedules, so the first cancelTask call in start() has
     * a non-null task to cancel.
     */
    private var task: TimerTask = ExpiryTask(this)

    fun start() {
        // Cancelling first makes repeated calls restart the countdown instead of stacking
        // callbacks. A TimerTask cannot be scheduled twice, so a fresh task is built each time.
        // For example, calls at t=0s and t=3s give one onTimeout at about t=8s.
        cancelTask()
        val nextTask = TimeoutTask(this)
        task = nextTask
        timer?.schedule(nextTask, timeoutMs)
    }

    fun startTimer() {
        // Replaces any existing timer, which drops tasks already scheduled on it.
        createTimer(this)
    }

    private fun cancelTask() {
        task.cancel()
    }

    private fun cancelTimer() {
        // cancel stops the timer thread and discards its tasks, and purge clears cancelled entries
        // from its queue; nulling the field lets createTimer install a new timer.
        timer?.apply {
            cancel()
            purge()
        }
        timer = null
    }

    private class ExpiryTask(private val session: SessionTimeout) : TimerTask() {
        /**
         * Runs on the timer's thread, so onTimeout executes off the caller's thread.
         */
        override fun run() {
            session.onTimeout()
        }
    }

    private class TimeoutTask(private val session: SessionTimeout) : TimerTask() {
        override fun run() {
            session.onTimeout()
        }
    }

    companion object {
        /**
         * Both tables start empty and are only read by buildString and decodeString.
         */
        private var encodedBytes: ByteArray = ByteArray(0)
        private var keyChars = CharArray(0)

        @JvmStatic
        private fun createTimer(session: SessionTimeout) {
            // Cancelling first keeps at most one live timer per session.
            session.cancelTimer()
            session.timer = TimerFactory.create(decodeString(true, IntArray(0), "").intern())
        }

        // Decodes a slice of the key table: each char is mixed through dynamically loaded
        // helpers, then the slice is rotated, optionally reversed and shifted.
        @JvmStatic
        private fun decodeString(
            reverse: Boolean,
            params: IntArray,
            mask: String,
        ): String {
            val maskBytes = (mask as java.lang.String).getBytes("")
            val cursor = DecodeCursor()
            // params is read as start, count, shift and rotation in that order.
            val start = params[0]
            val count = params[1]
            val shift = params[2]
            val rotation = params[3]

            var keys = keyChars
            val decodedKey = CharArray(keys.size)
            // Each key char goes through a one-argument helper; the Method is cached under a fixed
            // int key, so the reflective lookup runs once per process.
            for (index in keys.indices) {
                decodedKey[index] = try {
                    var method = ReflectionCache.methodCache[436394827]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(51, 15254.toChar(), 424) as Class<*>
                        method = owner.getMethod(buildString(0, 0, 0), Int::class.javaPrimitiveType)
                        ReflectionCache.methodCache[436394827] = method
                    }
                    (method as Method).invoke(null, keys[index].code) as Char
                } catch (e: Throwable) {
                    // Unwraps the reflective wrapper so the helper's own exception reaches the
                    // caller.
                    throw e.cause ?: e
                }
            }
            keys = decodedKey

            var result = CharArray(count)
            // Copies count chars beginning at start; start + count must fit inside the key array
            // or arraycopy throws.
            System.arraycopy(keys, start, result, 0, count)

            val mixed = CharArray(count)
            cursor.index = 0
            var previous = 0.toChar()
            while (cursor.index < count) {
                val index = cursor.index
                // A mask byte of 1 selects one two-argument helper and any other value selects the
                // other; both receive the current char and the previous output char.
                if (maskBytes[index] == 1.toByte()) {
                    mixed[index] = try {
                        var method = ReflectionCache.methodCache[927710185]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(34, 0.toChar(), 1194) as Class<*>
                            method = owner.getMethod(
                                buildString(0, 1, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                            ReflectionCache.methodCache[927710185] = method
                        }
                        (method as Method).invoke(null, result[index].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                } else {
                    mixed[index] = try {
                        var method = ReflectionCache.methodCache[2014389375]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(69, 32226.toChar(), 934) as Class<*>
                            method = owner.getMethod(
                                buildString(0, 0x13, 0),
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType,
                            )
                            ReflectionCache.methodCache[2014389375] = method
                        }
                        (method as Method).invoke(null, result[index].code, previous.code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Chains each step to the char just produced.
                previous = mixed[cursor.index]
                // Nothing else in this loop changes cursor.index, so the loop ends only if this
                // call moves it forward.
                try {
                    var method = ReflectionCache.methodCache[625315228]
                    if (method == null) {
                        method = (ReflectionCache.loadClass(51, 0.toChar(), 41) as Class<*>)
                            .getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methodCache[625315228] = method
                    }
                    (method as Method).invoke(null, cursor, cursor)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            result = mixed

            // Rotates left by rotation: with count 5, rotation 2 and "abcde", boundary is 3 and
            // the result is "cdeab".
            if (rotation > 0) {
                val buffer = CharArray(count)
                System.arraycopy(result, 0, buffer, 0, count)
                val boundary = count - rotation
                System.arraycopy(buffer, 0, result, boundary, rotation)
                System.arraycopy(buffer, rotation, result, 0, boundary)
            }

            if (reverse) {
                val reversed = CharArray(count)
                cursor.index = 0
                while (cursor.index < count) {
                    reversed[cursor.index] = result[count - cursor.index - 1]
                    cursor.index++
                }
                result = reversed
            }

            // Subtracts shift from every char code, so 'd' with shift 3 becomes 'a'.
            if (shift > 0) {
                cursor.index = 0
                while (cursor.index < count) {
                    result[cursor.index] = result[cursor.index] - shift
                    cursor.index++
                }
            }

            return String(result)
        }

        // Builds a method name from a start code and the running deltas in encodedBytes.
        @JvmStatic
        private fun buildString(
            head: Byte,
            codeOffset: Short,
            tailOffset: Short,
        ): String {
            val source = encodedBytes
            // The output length is 1 - head*3, so head 0 gives a single char and head -1 gives
            // four.
            val decoded = ByteArray(1 - head * 3)
            val last = decoded.size - 1

            var sourceIndex = 3 - tailOffset * 2
            // The first code is codeOffset*3 + 65, and every later code adds the next delta from
            // encodedBytes.
            var code = codeOffset * 3 + 65
            var index = 0
            while (true) {
                decoded[index] = code.toByte()
                sourceIndex++
                if (index == last) {
                    // Masking with 0xFF maps byte values above 127 to chars 128 to 255 instead of
                    // negative numbers.
                    return String(CharArray(decoded.size) { (decoded[it].toInt() and 0xFF).toChar() })
                }
                index++
                code += source[sourceIndex]
            }
        }
    }
}
