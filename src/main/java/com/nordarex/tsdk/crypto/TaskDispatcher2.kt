/*
 * Schedules Client.Slot work onto a shared, lazily built thread pool and keeps a deque of Client
 * objects. hasLock moves slots from pendingSlots to activeSlots under the monitor, within two
 * caps: limitA on active slots and limitB on each slot's counter. It then submits the promoted
 * slots outside the lock and reports whether work remains. remove takes a Client out of waiting;
 * when no work remains, it runs the stored task. Most methods advance the companion counters
 * seqBase and seqToggle modulo 128, and several throw depending on the parity of the new value.
 * The companion builds strings at run time through methods it looks up by reflection and caches.
 */
package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.Process
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import java.util.ArrayDeque
import java.util.ArrayList
import java.util.Deque
import java.util.concurrent.ExecutorService
import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class TaskDispatcher2 {
    /**
     * Returned by nextRunnable and run by dispatchRemove only when hasLock reports that no work
     * remains.
     */
    private var task: Runnable? = null
    /**
     * Created on first use by executorService and then reused for every dispatch.
     */
    private var executor: ExecutorService? = null
    /**
     * Caps activeSlots: promotion in hasLock stops once activeSlots.size reaches this value.
     */
    private var limitA: Int = 64
    /**
     * A pending slot is promoted only while its counter is below this value.
     */
    private var limitB: Int = 5
    /**
     * Slots that are queued but not yet submitted, kept in insertion order; skipped slots stay in
     * place.
     */
    private val pendingSlots: ArrayDeque<Client.Slot> = ArrayDeque<Client.Slot>()
    /**
     * Slots already promoted and submitted; their count is checked against limitA and feeds
     * activeCount.
     */
    private val activeSlots: ArrayDeque<Client.Slot> = ArrayDeque<Client.Slot>()
    private val waiting: ArrayDeque<Client> = ArrayDeque<Client>()

    /**
     * Returns limitA and advances both shared counters as a side effect.
     */
    @Synchronized
    private fun currentLimitA(): Int {
        val step = seqToggle + 65
        seqBase = step % 128
        val limit = limitA
        seqToggle = (seqBase + 15) % 128
        return limit
    }

    /**
     * Returns limitB, but first throws ArithmeticException when seqBase + 115 is even, so the
     * result depends on the counter state.
     */
    @Synchronized
    private fun currentLimitB(): Int {
        val step = seqBase + 115
        var next = step % 128
        seqToggle = next
        val limit = limitB
        if (step % 2 == 0) {
            throw ArithmeticException()
        }
        next += 43
        seqBase = next % 128
        return limit
    }

    /**
     * Returns task when seqBase + 17 is odd and throws NullPointerException otherwise;
     * dispatchRemove calls it while holding the monitor.
     */
    @Synchronized
    private fun nextRunnable(): Runnable? {
        val step = seqBase + 17
        seqToggle = step % 128
        if (step % 2 != 0) {
            return task
        }
        throw NullPointerException()
    }

    /**
     * Builds the pool once and returns the same instance on later calls; the parity check on the
     * updated counter runs on every call, including the first.
     */
    @Synchronized
    private fun executorService(): ExecutorService {
        if (executor == null) {
            val unit = TimeUnit.SECONDS
            val queue = SynchronousQueue<Runnable>()
            val prefix: String? = AddressUtil.namePrefix
            // These values come from platform calls and are passed to decryptString as its
            // rotation, shift and length arguments; the decoded name is then appended to
            // AddressUtil.namePrefix.
            val rotation = 2 - ((Process.getThreadPriority(0) + 20) shr 6)
            val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
            val offset = (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 117
            val size = 11 - KeyEvent.normalizeMetaState(0)
            val name = arrayOfNulls<Any>(1)
            decryptString(rotation, offset, false, "", size, name)
            // The thread factory comes from AddressUtil.dispatch, which receives the combined name
            // and a false flag; the result is cast, so any other return type fails here with
            // ClassCastException.
            val factory = AddressUtil.dispatch(
                arrayOf<Any?>(prefix + (name[0] as String).intern(), false),
                2054266562,
                -2054266555,
                System.currentTimeMillis().toInt()
            ) as ThreadFactory
            // With a core size of 0, a SynchronousQueue and an unbounded maximum, each submit
            // hands the task to an idle thread or starts a new one, and idle threads end after 60
            // seconds.
            executor = ThreadPoolExecutor(
                0,
                Int.MAX_VALUE,
                60L,
                unit,
                queue,
                factory)
            seqToggle = (seqBase + 59) % 128
        }
        val service = executor!!
        val step = seqToggle + 21
        seqBase = step % 128
        if (step % 2 != 0) {
            throw ArithmeticException()
        }
        return service
    }

    /**
     * Must be called without holding this monitor: when AddressUtil.flag is set and the caller
     * already holds the lock, it throws AssertionError naming the current thread and this
     * dispatcher.
     */
    private fun hasLock(): Boolean {
        if (AddressUtil.flag && Thread.holdsLock(this)) {
            val builder = StringBuilder()
            val length = PointF.length(0.0f, 0.0f)
            val first = arrayOfNulls<Any>(1)
            decryptString(
                (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1) + 4,
                ((Process.getThreadPriority(0) + 20) shr 6) + 112,
                true,
                "",
                TextUtils.indexOf("", "") + 7,
                first
            )
            builder.append((first[0] as String).intern()).append(Thread.currentThread().name)
            val second = arrayOfNulls<Any>(1)
            decryptString(
                3 - TextUtils.lastIndexOf("", '0', 0, 0),
                101 - Color.argb(0, 0, 0, 0),
                false,
                "",
                23 - Gravity.getAbsoluteGravity(0, 0),
                second
            )
            throw AssertionError(builder.append((second[0] as String).intern()).append(this).toString())
        }
        // Promotion happens under the lock, and submission happens after it, so executor work
        // never runs while the monitor is held here.
        var running = true
        val ready = ArrayList<Client.Slot>()
        synchronized(this) {
            val i = pendingSlots.iterator()
            while (i.hasNext()) {
                val p = i.next()
                // Example: with limitA at 64 and 64 active slots, the loop stops at once and
                // nothing is promoted.
                if (activeSlots.size >= currentLimitA()) break
                // A slot whose counter has already reached limitB stays in pendingSlots, and the
                // loop goes on to later slots.
                if (p.counter.get() < currentLimitB()) {
                    i.remove()
                    p.counter.incrementAndGet()
                    ready.add(p)
                    activeSlots.add(p)
                }
            }
            // Read before the monitor is released, so the result reflects the state just after
            // promotion.
            if (activeCount() <= 0) {
                running = false
            }
        }
        for (d in ready) {
            d.dispatch(executorService())
        }
        return running
    }

    /**
     * The call is appended before each parity check, so it stays in waiting even when an exception
     * follows.
     */
    fun add(call: Client) {
        synchronized(this) {
            val step = seqBase + 3
            seqToggle = step % 128
            if (step % 2 != 0) {
                waiting.add(call)
                val next = seqBase + 123
                seqToggle = next % 128
                if (next % 2 == 0) {
                    throw ArithmeticException()
                }
                return
            }
            waiting.add(call)
            throw NullPointerException()
        }
    }

    /**
     * Delegates to dispatchRemove, then may throw ArithmeticException depending on the parity of
     * seqToggle + 7, after the removal is done.
     */
    fun remove(call: Client) {
        val step = seqToggle + 77
        seqBase = step % 128
        dispatchRemove(waiting, call)
        val next = seqToggle + 7
        seqBase = next % 128
        if (next % 2 != 0) {
            throw ArithmeticException()
        }
    }

    /**
     * The removal and the task lookup share one synchronized block; hasLock and the task both run
     * outside it.
     */
    private fun <T> dispatchRemove(target: Deque<T>, call: T) {
        val runnable: Runnable?
        synchronized(this) {
            // Removing an element that is not present is treated as an invariant violation and
            // throws AssertionError with a decoded message.
            if (!target.remove(call)) {
                val maxVolume = AudioTrack.getMaxVolume()
                val message = arrayOfNulls<Any>(1)
                decryptString(
                    16 - (if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1),
                    110 - TextUtils.indexOf("", '0', 0),
                    true,
                    "",
                    21 - KeyEvent.getModifierMetaStateMask().toByte(),
                    message
                )
                throw AssertionError((message[0] as String).intern())
            }
            runnable = nextRunnable()
        }
        // The task runs only when hasLock returns false, meaning no work remains, and a task is
        // set.
        if (hasLock() || runnable == null) return
        runnable.run()
    }

    /**
     * Counts active and waiting work; the parity of the updated counter decides which of the two
     * combinations is returned.
     */
    @Synchronized
    private fun activeCount(): Int {
        val step = seqToggle + 89
        seqBase = step % 128
        return if (step % 2 != 0) {
            activeSlots.size shr waiting.size
        } else activeSlots.size + waiting.size
    }

    companion object {
        /**
         * These counters live in the companion, so every TaskDispatcher2 instance reads and writes
         * the same values.
         */
        private var sequenceIndex = 0
        private var sequenceStep = 1
        private var seqBase = 0
        private var seqToggle = 1
        private var seqKey = -952213028
        /**
         * Set by init0 before any decoding and read by decodeLookupString as its byte source.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedSeed = 0

        private fun init0() {
            encodedBytes = ByteArray(0)
            encodedSeed = 199
        }

        /**
         * init0 runs first, so encodedBytes is non-null before either decoder can run; the
         * counters are then set to their starting values.
         */
        init {
            init0()
            sequenceIndex = 0
            sequenceStep = 1
            seqBase = 0
            seqToggle = 1
            seqKey = -952213028
        }

        // Decodes cipherText into output[0]: per-char offset and transform, optional rotation, optional reversal.
        private fun decryptString(length: Int, shift: Int, invert: Boolean, cipherText: String?, key: Int, output: Array<Any?>) {
            // The same parity check runs on entry and exit: it throws NullPointerException on
            // entry if the start value is odd, and on exit unless the end value is even.
            val start = sequenceStep + 119
            sequenceIndex = start % 128
            if (start % 2 != 0) {
                throw NullPointerException()
            }
            // key sets the output length, and characters are read from cipherText by index, so
            // cipherText must be non-null and at least key characters long.
            val chars = cipherText?.toCharArray()
            val counter = KeyHolder()
            var result = CharArray(key)
            counter.index = 0
            while (counter.index < key) {
                val index = counter.index
                sequenceStep = (sequenceIndex + 77) % 128
                counter.current = chars!![index]
                // Each character is first offset by shift, then replaced by the result of a cached
                // reflective call that takes the character code and seqKey.
                val c = (shift + counter.current.code).toChar()
                result[index] = c
                val cache = ReflectionCache.methods
                val transformed: Char
                try {
                    // Each method is looked up once through ReflectionCache.loadClass and
                    // decodeLookupString, then stored under a fixed integer key and reused.
                    var method = cache[-1852852329]
                    if (method == null) {
                        val maxVolume = AudioTrack.getMaxVolume()
                        val complexToFloat = TypedValue.complexToFloat(0)
                        val holder = ReflectionCache.loadClass(
                            (ViewConfiguration.getDoubleTapTimeout() shr 16) + 44,
                            ((if (maxVolume > 0.0f) 1 else if (maxVolume == 0.0f) 0 else -1) + 46745).toChar(),
                            725 - (if (complexToFloat > 0.0f) 1 else if (complexToFloat == 0.0f) 0 else -1)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeLookupString(0, 0, 0, name)
                        method = holder.getMethod(name[0] as String, Int::class.java, Int::class.java)
                        cache[-1852852329] = method
                    }
                    transformed = (method as Method).invoke(null, c.code, seqKey) as Char
                } catch (e: Throwable) {
                    // Rethrows the underlying cause, so the invoked method's own exception reaches
                    // the caller instead of the reflection wrapper.
                    throw e.cause ?: e
                }
                result[index] = transformed
                try {
                    var method = cache[1146700402]
                    if (method == null) {
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val holder = ReflectionCache.loadClass(
                            Process.getGidForName("") + 41,
                            (if (packed < 0L) -1 else if (packed == 0L) 0 else 1).toChar(),
                            475 - (ViewConfiguration.getFadingEdgeLength() shr 16)
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeLookupString(0, 0, 1, name)
                        method = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[1146700402] = method
                    }
                    // Advances counter.index
                    (method as Method).invoke(null, counter, counter)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Rotates the result left by length positions. For example, with key 5 and length 2,
            // "abcde" becomes "cdeab"; a length greater than key makes arraycopy throw.
            if (length > 0) {
                sequenceIndex = (sequenceStep + 75) % 128
                counter.shift = length
                val temp = CharArray(key)
                System.arraycopy(result, 0, temp, 0, key)
                System.arraycopy(temp, 0, result, key - counter.shift, counter.shift)
                System.arraycopy(temp, counter.shift, result, 0, key - counter.shift)
            }
            // Reverses the result: temp[i] takes result[key - 1 - i].
            if (invert) {
                val temp = CharArray(key)
                counter.index = 0
                // This loop ends only because the invoked method advances counter.index, as in the
                // first loop.
                while (counter.index < key) {
                    val index = counter.index
                    temp[index] = result[key - index - 1]
                    try {
                        val cache = ReflectionCache.methods
                        var method = cache[1146700402]
                        if (method == null) {
                            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
                            val holder = ReflectionCache.loadClass(
                                39 - TextUtils.indexOf("", '0', 0),
                                (-1 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                                475 - KeyEvent.normalizeMetaState(0)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeLookupString(0, 0, 1, name)
                            method = holder.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache[1146700402] = method
                        }
                        (method as Method).invoke(null, counter, counter)
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                }
                result = temp
            }
            val finalString = String(result)
            val end = sequenceStep + 61
            sequenceIndex = end % 128
            if (end % 2 == 0) {
                output[0] = finalString
                return
            } else {
                throw NullPointerException()
            }
        }

        // Decodes a reflective method name into output[0].
        private fun decodeLookupString(encodedOffset: Byte, encodedLength: Byte, keyInt: Int, output: Array<Any?>) {
            val bytes = encodedBytes
            // Reading starts at encodedOffset * 3 + 4, and the output length is encodedLength * 2
            // + 1. The first byte comes from keyInt, and each later byte is the previous one minus
            // the next encoded byte.
            var baseIndex = encodedOffset * 3 + 4
            val outputLength = encodedLength * 2 + 1
            var keyNumber0to6 = keyInt + 108
            val working = ByteArray(outputLength)
            val limit = outputLength - 1
            var counter = 0
            // The null branch only adjusts the start index and first value; reading bytes
            // afterwards still needs a non-null array.
            if (bytes == null) {
                baseIndex++
                keyNumber0to6 = -limit + keyNumber0to6
            }
            while (true) {
                working[counter] = keyNumber0to6.toByte()
                if (counter == limit) {
                    // When encodedLength is 0, the output is a single character taken from keyInt,
                    // and no encoded bytes are read. Each byte is masked with 0xff so the
                    // characters fall in 0..255.
                    output[0] = String(CharArray(working.size) { (working[it].toInt() and 0xff).toChar() })
                    return
                }
                counter++
                val encodedByte = bytes!![baseIndex]
                baseIndex++
                keyNumber0to6 = -encodedByte + keyNumber0to6
            }
        }
    }
}
