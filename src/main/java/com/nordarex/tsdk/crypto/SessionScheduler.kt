/*
 * Keeps a per-key cache of loaded handles, starts background loads for keys that are missing or
 * may not be reused, and can repeat that on a fixed-rate timer. resolve first moves finished loads
 * from futures into handles, then asks lookup for each requested key, which returns a reusable
 * cached handle, an in-flight future or a newly submitted LoaderTask. The current session supplies
 * the cache policy per key, the timer interval and the keys the timer resolves. updateSession
 * swaps the session and restarts the timer only if it was running. LoaderTask turns exceptions
 * into error handles and logs how long each load took.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.time.Duration
import java.util.concurrent.CompletableFuture
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * handler receives the makeSeq log events, sessionLabel builds the request executed for each key,
 * and choiceModeProvider runs each LoaderTask and hands back its future.
 */
class SessionScheduler(
    private val handler: BaseHandler,
    private val sessionLabel: TransactionErrorCause,
    private val choiceModeProvider: ChoiceModeProvider
) {
    /**
     * Null whenever no timer is running; hasActive always leaves it null, and restartScheduler
     * replaces it.
     */
    private var scheduler: ScheduledExecutorService? = null
    /**
     * Starts as defaultSession, so policies, a one-hour interval and two timer keys exist before
     * any updateSession call.
     */
    private var session: TerminalSession2 = defaultSession

    /**
     * Finished results per key, error results included; dropDone overwrites an entry whenever a
     * newer load for that key completes.
     */
    private val handles: MutableMap<ChoiceKey, DecodedHandle> = mutableMapOf()
    /**
     * Loads still tracked per key; an entry stays here until dropDone sees it done and moves its
     * result into handles.
     */
    private val futures: MutableMap<ChoiceKey, Future<DecodedHandle>> = mutableMapOf()

    /**
     * Must be reentrant because updateSession holds it while calling hasActive and
     * restartScheduler, which take it again on the same thread.
     */
    private val lock = ReentrantLock()

    @Synchronized
    fun updateSession(timeout: Duration, keys: List<ChoiceKey>) {
        lock.withLock {
            // hasActive stops any running timer as a side effect, so the session is swapped while
            // no scheduled resolve can start, and the result records whether to start a new one.
            val needsRestart: Boolean = this.hasActive()
            this.session = TerminalSession2.update(session, timeout, keys)
            // A timer that was stopped before the update stays stopped; only a running one is
            // recreated with the new interval and keys.
            if (needsRestart) this.restartScheduler()
        }
    }

    fun restartScheduler() {
        lock.withLock {
            // Logs the new interval in milliseconds before the old timer is replaced.
            handler.makeSeq(9, LogParams.of(this.session.interval.toMillis().toString()))

            // shutdownNow cancels future runs of the old timer and interrupts a resolve that is in
            // progress, so two timers never fire together.
            scheduler?.shutdownNow()
            // The interval is both the initial delay and the period, so the first scheduled
            // resolve comes one interval after the restart. The lambda reads session.keys on each
            // run rather than capturing the list once.
            scheduler = Executors.newScheduledThreadPool(1).apply { scheduleAtFixedRate(
                { resolve(session.keys) },
                session.interval.toMillis(),
                session.interval.toMillis(),
                TimeUnit.MILLISECONDS
            ) }
        }
    }

    fun hasActive() : Boolean {
        lock.withLock {
            // A running timer is shut down and reported as active; the caller learns whether a
            // restart is needed, and the timer is gone either way.
            scheduler?.let {
                handler.makeSeq(10)
                it.shutdownNow()
                scheduler = null
                return true
            }
            // Reached only when no timer existed, so nothing is logged or shut down.
            scheduler = null
            return false
        }
    }

    fun resolve(keys: List<ChoiceKey>): Map<ChoiceKey, Future<DecodedHandle>> {
        // Must run first so that loads finished since the last call are visible to validHandles
        // and to lookup as cached handles.
        this.dropDone()

        // Adds every cached non-error handle whose key was not requested, wrapped as an already
        // completed future. Example: keys [First], handles holding a good Second and a failed
        // Third gives {First: lookup(First), Second: completed}.
        val toEvict = validHandles()
            .filterNot { keys.contains(it.key) }
            .associate { it.key to CompletableFuture.completedFuture(it) }

        // Requested keys come from lookup; toEvict never shares a key with them, so plus only
        // appends and overrides nothing.
        return keys
            .associateWith(::lookup)
            .plus(toEvict)
    }

    // Cached handles that did not end in an error.
    private fun validHandles(): List<DecodedHandle> = handles.values.filterNot { it.isError }

    @Synchronized
    private fun dropDone() {
        // filterValues builds a new map, so removing entries from futures inside forEach does not
        // change the collection being iterated.
        futures.filterValues(Future<DecodedHandle>::isDone).forEach { (key, value) ->
            handles[key] = HandleFactory.fromFuture(value, key)
            // Removing the finished future lets the next lookup for this key decide from the
            // cached handle, and submit a new load if that handle is not reusable.
            futures.remove(key)
        }
    }

    // Whether a cached handle may be reused, according to the policy configured for its key.
    private fun isReady(handle: DecodedHandle): Boolean {
        // The first matching entry wins if the session lists a key twice.
        val policy = session.policies.firstOrNull { it.key == handle.key }?.policy
        // Example: a failed handle is reused under Always, dropped under UnlessError and Never,
        // and a key with no policy is never reused, so it is reloaded each time no load is
        // pending.
        return when (policy) {
            CachePolicy.Always -> true
            CachePolicy.UnlessError -> !handle.isError
            CachePolicy.Never -> false
            null -> false
        }
    }

    @Synchronized
    private fun lookup(key: ChoiceKey): Future<DecodedHandle> {
        // Step one of three: a cached handle that passes isReady is returned at once as a
        // completed future, after a trace line built from decoded text and the key.
        handles[key]?.takeIf { isReady(it) }?.let {
            val message = arrayOfNulls<Any>(1)
            decryptString(true, intArrayOf(), "", message)
            BaseHandler.trace((message[0] as String).intern() + key)
            return CompletableFuture.completedFuture(it)
        }

        // Step two: an unfinished load for the key is shared, so repeated calls before it
        // completes do not submit duplicate work.
        futures[key]?.let {
            return it
        }

        // Step three: submit a fresh load and track it, so the next dropDone can store its result
        // in handles.
        val future = choiceModeProvider.submit(LoaderTask(this, key))
        futures[key] = future
        return future
    }

    // Loads the handle for one key and reports the outcome and the time it took.
    private class LoaderTask(
        private val owner: SessionScheduler,
        private val key: ChoiceKey
    ) : () -> DecodedHandle {
        /**
         * Lets choiceModeProvider.submit take the task as a plain function returning a
         * DecodedHandle.
         */
        override fun invoke(): DecodedHandle {
            return load()
        }

        fun load(): DecodedHandle {
            // elapsedRealtime is a monotonic clock, so the measured time does not jump when the
            // wall clock is changed.
            val started = SystemClock.elapsedRealtime()
            // Any Exception from building or executing the request becomes an error handle, so the
            // future completes normally and dropDone caches the failure like any other result.
            val handle = try {
                owner.handler.makeSeq(7, HandleFactory.keyParam(key))
                owner.sessionLabel.requestFor(key).execute()
            } catch (e: Exception) {
                HandleFactory.fromError(key, e)
            }
            // Duration in milliseconds, logged next to the description of the handle.
            val elapsedMs = SystemClock.elapsedRealtime() - started
            val params = arrayOf(
                LogParams.of(DecodedHandle.describe(handle)),
                LogParams.of(elapsedMs.toString())
            )
            val maxVolume = AudioTrack.getMaxVolume()
            // Maps the sign of maxVolume to 1, 0 or -1; decryptText rotates its output only when
            // this value is positive.
            val sign = if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1
            val separator = arrayOfNulls<Any>(1)
            // Produces the separator string that joins the two logged parameters.
            decryptText(
                sign,
                151 - TextUtils.lastIndexOf("", '0'),
                true,
                "",
                -TextUtils.lastIndexOf("", '0'),
                separator
            )
            // Logs the handle description and the elapsed time, joined by the decoded separator,
            // before the handle is returned to the future.
            owner.handler.makeSeq(8, JoinedLogParam(params, (separator[0] as String).intern()))
            return handle
        }

        companion object {
            /**
             * Shadows the outer companion's field of the same name; decodeMethodName reads this
             * one.
             */
            private val cipherBytes: ByteArray? = byteArrayOf()
            private const val charKey = -952213070

            // Decodes an obfuscated string; every character goes through reflectively resolved helpers.
            private fun decryptText(shift: Int, base: Int, reverse: Boolean, input: String?, length: Int, out: Array<Any?>) {
                // source is read with !!, so a null input fails as soon as length is positive.
                val source = input?.toCharArray()
                val state = CipherState()
                // Output length comes from the length argument, not from the size of input.
                var chars = CharArray(length)
                state.index = 0
                // The loop never increments state.index itself; each pass depends on the second
                // reflective call to advance it.
                while (state.index < length) {
                    val position = state.index
                    state.current = source!![position]
                    // base is added to the source character before the reflected method transforms
                    // it with charKey.
                    val c = (base + state.current.code).toChar()
                    chars[position] = c
                    // Each reflected Method is resolved once and stored in the shared cache under
                    // a fixed key, so later characters skip the lookup.
                    val methods = ReflectionCache.methods
                    val decoded = try {
                        var method = methods[-1852852329]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                ExpandableListView.getPackedPositionGroup(0L) + 44,
                                (Color.rgb(0, 0, 0) + 16823962).toChar(),
                                Color.alpha(0) + 725
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(1, 0, 0, name)
                            method = owner.getMethod(
                                name[0] as String,
                                Int::class.javaPrimitiveType,
                                Int::class.javaPrimitiveType
                            )
                            methods[-1852852329] = method
                        }
                        (method as Method).invoke(null, c.code, charKey) as Char
                    } catch (e: Throwable) {
                        // Reflection wraps thrown exceptions; rethrowing the cause lets callers
                        // see the original exception rather than the wrapper.
                        throw e.cause ?: e
                    }
                    // Replaces the shifted character written above with the value returned by the
                    // reflected method.
                    chars[position] = decoded
                    // Called with state as both arguments; it is expected to move state.index
                    // forward to the next position.
                    try {
                        var method = methods[1146700402]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                (ViewConfiguration.getKeyRepeatDelay() shr 16) + 40,
                                (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                View.resolveSize(0, 0) + 475
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeMethodName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            methods[1146700402] = method
                        }
                        (method as Method).invoke(null, state, state)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                // Rotates left by shift. Example: length 5, shift 2 turns abcde into cdeab,
                // because copy[0..1] lands at chars[3..4] and copy[2..4] at chars[0..2].
                if (shift > 0) {
                    state.shift = shift
                    val copy = CharArray(length)
                    System.arraycopy(chars, 0, copy, 0, length)
                    // Needs 0 < shift <= length, otherwise arraycopy throws for a negative length
                    // or index.
                    System.arraycopy(copy, 0, chars, length - state.shift, state.shift)
                    System.arraycopy(copy, state.shift, chars, 0, length - state.shift)
                }
                // Reversal runs after rotation, so for abcde with shift 2 the final order is
                // baedc.
                if (reverse) {
                    val reversed = CharArray(length)
                    state.index = 0
                    while (state.index < length) {
                        // Reads from the end of chars; the reflective call below again advances
                        // state.index.
                        reversed[state.index] = chars[length - state.index - 1]
                        try {
                            val methods = ReflectionCache.methods
                            var method = methods[1146700402]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    40 - KeyEvent.keyCodeFromString(""),
                                    (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                    475 - TextUtils.indexOf("", "", 0, 0)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeMethodName(0, 0, 0, name)
                                method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                methods[1146700402] = method
                            }
                            (method as Method).invoke(null, state, state)
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                    }
                    chars = reversed
                }
                // The result is returned through out[0] rather than as a return value.
                out[0] = String(chars)
            }

            // Decodes the name of a reflectively called method.
            private fun decodeMethodName(seed: Short, lengthSeed: Short, offsetSeed: Int, out: Array<Any?>) {
                // Output size is always odd: lengthSeed 0 gives one byte, 1 gives three.
                val size = lengthSeed * 2 + 1
                // Starting index into the byte table; it is incremented before each table read.
                var pos = 3 - offsetSeed * 3
                var value = 109 - seed
                val table = cipherBytes
                val result = ByteArray(size)
                var index = -1
                val last = size - 1
                // A null table replaces value with last - value so that the first byte does not
                // depend on the table.
                if (table == null) {
                    value = -value + last
                    index = -1
                }
                // The first byte comes from value alone; each later byte subtracts the next table
                // entry from the previous value. With size 1 the loop returns before reading the
                // table.
                while (true) {
                    index++
                    result[index] = value.toByte()
                    pos++
                    if (index == last) {
                        // Each byte is masked with 0xff, so negative bytes become characters 128
                        // to 255 rather than negative codes.
                        out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                        return
                    }
                    value = -table!![pos] + value
                }
            }
        }
    }

    /**
     * Holds the default session plus the decoding helpers that lookup uses for trace text.
     */
    companion object {
        /**
         * Fifteen policy entries: Always for Second, Seventh, Eighth, Tenth and Eleventh, Never
         * for Fifteenth and UnlessError for the rest. The timer, once started, resolves First and
         * Ninth every hour.
         */
        private val defaultSession = TerminalSession2(
            listOf(
                TerminalErrorCodes(ChoiceKey.First, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Second, CachePolicy.Always),
                TerminalErrorCodes(ChoiceKey.Third, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Fourth, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Fifth, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Sixth, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Seventh, CachePolicy.Always),
                TerminalErrorCodes(ChoiceKey.Eighth, CachePolicy.Always),
                TerminalErrorCodes(ChoiceKey.Ninth, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Tenth, CachePolicy.Always),
                TerminalErrorCodes(ChoiceKey.Eleventh, CachePolicy.Always),
                TerminalErrorCodes(ChoiceKey.Twelfth, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Thirteenth, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Fourteenth, CachePolicy.UnlessError),
                TerminalErrorCodes(ChoiceKey.Fifteenth, CachePolicy.Never)
            ),
            Duration.ofHours(1L),
            listOf(ChoiceKey.First, ChoiceKey.Ninth)
        )

        private val cipherBytes: ByteArray? = byteArrayOf()
        /**
         * Masked with 0x7b and with 1 to derive seeds for decodeName.
         */
        private val keySeed = 151
        /**
         * Decoded in full on every decryptString call; the decoded copy is local and never written
         * back.
         */
        private val charTable: CharArray? = charArrayOf()

        // Decodes an obfuscated string from the shared character table.
        private fun decryptString(reverse: Boolean, params: IntArray, input: String?, out: Array<Any?>) {
            // Each byte of input selects which of two reflected functions mixes the character at
            // the same position.
            val mask = if (input != null) (input as java.lang.String).getBytes("") else null
            val cursor = CipherCursor()
            // params carries offset, length, subtract amount and rotation, in that order.
            val offset = params[0]
            val length = params[1]
            val subtract = params[2]
            val rotation = params[3]
            var table = charTable
            // Every table character passes through one reflected single-argument method before any
            // slice is taken.
            if (table != null) {
                val decoded = CharArray(table.size)
                for (index in table.indices) {
                    decoded[index] = try {
                        val methods = ReflectionCache.methods
                        var method = methods[436394827]
                        if (method == null) {
                            val owner = ReflectionCache.resolveClass(
                                View.getDefaultSize(0, 0) + 51,
                                (15254 - (ViewConfiguration.getTapTimeout() shr 16)).toChar(),
                                424 - ExpandableListView.getPackedPositionGroup(0L)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            methods[436394827] = method
                        }
                        (method as Method).invoke(null, table[index].code) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                table = decoded
            }
            var chars = CharArray(length)
            // Copies length characters starting at offset; the slice must fit inside the table, or
            // arraycopy throws.
            System.arraycopy(table, offset, chars, 0, length)
            if (mask != null) {
                val mixed = CharArray(length)
                cursor.index = 0
                // Each mixed character depends on the previous mixed output, starting from
                // character zero, so a change early in the slice affects every later one.
                var previous = '\u0000'
                while (cursor.index < length) {
                    val position = cursor.index
                    val current = chars[position]
                    mixed[position] = try {
                        val methods = ReflectionCache.methods
                        // A mask byte of 1 selects the second method; any other value selects the
                        // first. Both get the current and the previous character.
                        if (mask[position].toInt() != 1) {
                            var method = methods[2014389375]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    ((Process.getThreadPriority(0) + 20) shr 6) + 69,
                                    (TextUtils.getCapsMode("", 0, 0) + 32226).toChar(),
                                    (ViewConfiguration.getTapTimeout() shr 16) + 934
                                ) as Class<*>
                                val seed = (keySeed and 0x7b).toByte()
                                val zero: Byte = 0
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), zero.toShort(), zero, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                methods[2014389375] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        } else {
                            var method = methods[927710185]
                            if (method == null) {
                                val owner = ReflectionCache.resolveClass(
                                    34 - View.MeasureSpec.getSize(0),
                                    (ViewConfiguration.getMaximumDrawingCacheSize() shr 24).toChar(),
                                    ExpandableListView.getPackedPositionChild(0L) + 1195
                                ) as Class<*>
                                val seed = (keySeed and 1).toByte()
                                val zero = (seed - 1).toByte()
                                val name = arrayOfNulls<Any>(1)
                                decodeName(seed.toShort(), zero.toShort(), zero, name)
                                method = owner.getMethod(
                                    name[0] as String,
                                    Int::class.javaPrimitiveType,
                                    Int::class.javaPrimitiveType
                                )
                                methods[927710185] = method
                            }
                            (method as Method).invoke(null, current.code, previous.code) as Char
                        }
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    // Read before the cursor call below, which moves cursor.index to the next
                    // position.
                    previous = mixed[cursor.index]
                    try {
                        val methods = ReflectionCache.methods
                        var method = methods[625315228]
                        if (method == null) {
                            method = (ReflectionCache.resolveClass(
                                (Process.myTid() shr 22) + 51,
                                (ViewConfiguration.getWindowTouchSlop() shr 8).toChar(),
                                View.MeasureSpec.getMode(0) + 41
                            ) as Class<*>).getMethod("", Any::class.java, Any::class.java)
                            methods[625315228] = method
                        }
                        (method as Method).invoke(null, cursor, cursor)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                chars = mixed
            }
            // Same left rotation as in decryptText: length 5 and rotation 2 turn abcde into cdeab.
            if (rotation > 0) {
                val copy = CharArray(length)
                System.arraycopy(chars, 0, copy, 0, length)
                val split = length - rotation
                System.arraycopy(copy, 0, chars, split, rotation)
                System.arraycopy(copy, rotation, chars, 0, split)
            }
            // Steps run in a fixed order, namely table decoding, slicing, mixing, rotation,
            // reversal and then subtraction, so swapping them changes the output.
            if (reverse) {
                val reversed = CharArray(length)
                cursor.index = 0
                while (cursor.index < length) {
                    reversed[cursor.index] = chars[length - cursor.index - 1]
                    cursor.index++
                }
                chars = reversed
            }
            if (subtract > 0) {
                cursor.index = 0
                while (cursor.index < length) {
                    // Subtracts the same amount from every character; with subtract 3, d becomes
                    // a.
                    chars[cursor.index] = chars[cursor.index] - subtract
                    cursor.index++
                }
            }
            // Like decryptText, the result goes out through out[0].
            out[0] = String(chars)
        }

        // Decodes the name of a reflectively called method.
        private fun decodeName(seed: Short, lengthSeed: Short, offsetSeed: Byte, out: Array<Any?>) {
            // The first output byte comes from seed alone, unless the table is null.
            var value = seed * 3 + 65
            var pos = 4 - offsetSeed * 3
            val table = cipherBytes
            // lengthSeed 0 gives size 1; any positive lengthSeed gives zero or a negative size,
            // and ByteArray throws for a negative one.
            val size = 1 - lengthSeed * 4
            val result = ByteArray(size)
            val last = size - 1
            var index = 0
            // The null-table branch also moves pos forward by one.
            if (table == null) {
                value = -last + pos
                pos++
            }
            // Writes a byte, returns once the last slot is filled, and otherwise subtracts the
            // next table entry to get the following byte.
            while (true) {
                result[index] = value.toByte()
                if (index == last) {
                    out[0] = String(CharArray(result.size) { (result[it].toInt() and 0xff).toChar() })
                    return
                }
                // Read with !!, so a null table fails here if more than one byte is needed.
                val step = table!![pos]
                pos++
                index++
                value = -step + value
            }
        }
    }
}
