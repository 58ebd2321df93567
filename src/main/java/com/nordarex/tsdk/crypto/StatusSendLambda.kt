/*
 * Runs as a two-argument suspend block that may turn a status into a StatusEvent.Changed for the
 * controller's listener and then sends a fixed OperationResult on a channel. invoke casts its
 * arguments and calls start, which uses create to build a fresh copy holding the same status,
 * channel, outcome and controller. It then runs that copy's invokeSuspend with a successful Unit
 * result. invokeSuspend is a state machine keyed by label: state 0 does the work and may suspend
 * inside send, and state 1 resumes after that suspension. The companion holds counters shared by
 * every instance and a reflective character decoder used for the message of an unexpected label.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package com.nordarex.tsdk.crypto

import android.os.Process
import android.os.SystemClock
import android.telephony.cdma.CdmaCellLocation
import android.text.TextUtils
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.SendChannel

/**
 * Coroutine body that forwards an optional status update to the controller's listener
 * and then sends [outcome] on [channel].
 */
internal class StatusSendLambda(
    private val status: StatusModel.Status?,
    private val channel: SendChannel<OperationResult>,
    private val outcome: OperationResult,
    private val controller: TerminalController,
    continuation: Continuation<in StatusSendLambda>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * 0 before the body runs, 1 once the send has started; any other value makes invokeSuspend
     * throw.
     */
    private var label = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // counterA becomes (counterB + 81) % 128; these counters are shared across instances and
        // change on every entry.
        val step = counterB + 81
        counterA = step % 128
        val parity = step % 2
        val suspended = COROUTINE_SUSPENDED
        val state = label
        // A non-zero label means this is a resumption rather than the first run.
        if (state != 0) {
            if (state != 1) {
                // An unknown label throws IllegalStateException with a message that decodeString
                // builds from the encoded table; its three arguments come from platform calls at
                // run time.
                val length = 47 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                val offset = ViewConfiguration.getMaximumDrawingCacheSize() shr 24
                val threadTime = SystemClock.currentThreadTimeMillis()
                val key = (1 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar()
                val out = arrayOfNulls<Any>(1)
                decodeString(length, offset, key, out)
                val message = (out[0] as String).intern()
                throw IllegalStateException(message)
            }
            // At label 1 the send finished after suspending, so a failure from it is rethrown here
            // and a success just returns Unit.
            result.throwOnFailure()
        } else {
            // At label 0 a failed start result is rethrown before any status or send work.
            result.throwOnFailure()
            val currentStatus = status
            // A null status skips the listener, and only the outcome is sent.
            if ((if (currentStatus != null) 68 else 46) == 68) {
                val next = counterB + 39
                counterA = next % 128
                if ((if (next % 2 != 0) 1 else 0) == 1) {
                    TerminalController.getStatusListener(controller)
                        .onStatus(StatusMapper.dispatch(arrayOf<Any?>(currentStatus),
                            -261441301, 261441301, System.currentTimeMillis().toInt()) as StatusEvent.Changed)
                    throw NullPointerException()
                }
                // StatusMapper.dispatch gets the status in a one-element array with selectors
                // -261441301 and 261441301. Its result must be a StatusEvent.Changed, or the cast
                // throws before anything is sent.
                TerminalController.getStatusListener(controller)
                    .onStatus(StatusMapper.dispatch(arrayOf<Any?>(currentStatus),
                        -261441301, 261441301, System.currentTimeMillis().toInt()) as StatusEvent.Changed)
            }
            val target = channel
            val item = outcome
            // The label must be set before send starts. If send suspends, the channel later
            // resumes this continuation, and invokeSuspend must land in state 1 rather than repeat
            // the status update.
            label = 1
            // Sends the outcome; resumes this continuation if the channel suspends.
            val sent = suspend { target.send(item) }.startCoroutineUninterceptedOrReturn(this)
            // COROUTINE_SUSPENDED goes back to the caller so the coroutine waits; any other value
            // means send completed at once and the block ends with Unit.
            if ((if (sent === suspended) 73 else 17) == 73) {
                return suspended
            }
        }
        return Unit
    }

    /**
     * Entry point for a coroutine builder: p1 must be a CoroutineScope and p2 a Continuation, or
     * the casts throw.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val step = counterA + 41
        counterB = step % 128
        val parity = step % 2
        val value = start(p1 as CoroutineScope, p2 as Continuation<in Unit>)
        val next = counterA + 113
        counterB = next % 128
        if ((if (next % 2 == 0) 1 else 96) == 96) {
            return value
        }
        throw NullPointerException()
    }

    /**
     * Runs a fresh copy instead of this instance, so its label starts at 0 and the body runs from
     * the top; counterB is first set to (counterA + 9) % 128.
     */
    private fun start(scope: CoroutineScope, continuation: Continuation<in Unit>): Any? {
        val step = counterA + 9
        counterB = step % 128
        val odd = if (step % 2 == 0) 0 else 1
        val lambda = create(scope, continuation) as StatusSendLambda
        val unit = Unit
        if (odd != 0) {
            val value = lambda.invokeSuspend(Result.success(unit))
            val next = counterA + 89
            counterB = next % 128
            val parity = next % 2
            return value
        }
        lambda.invokeSuspend(Result.success(unit))
        throw NullPointerException()
    }

    /**
     * The value argument is ignored; the copy captures the same four fields and takes completion
     * as its continuation.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val copy = StatusSendLambda(status, channel, outcome, controller,
            completion as Continuation<in StatusSendLambda>)
        val step = counterB + 69
        counterA = step % 128
        if ((if (step % 2 != 0) 0 else 1) != 0) {
            return copy as Continuation<Unit>
        }
        throw NullPointerException()
    }

    companion object {
        /**
         * Byte table read by decodeName and set by initEncodedBytes when the companion loads.
         */
        private var encodedBytes: ByteArray? = null
        private var encodedBytesShift = 0

        // Counters updated on each call; their parity selects the taken branch.
        private var decodeCounterA = 0
        private var decodeCounterB = 1
        private var counterA = 0
        private var counterB = 1

        /**
         * Passed to the second per-character transform in decodeString.
         */
        private const val DECODE_KEY = 6544888491371388358L
        private val ENCODED_CHARS = charArrayOf()

        /**
         * Runs before any companion member is used, so decodeName finds encodedBytes non-null.
         */
        init {
            initEncodedBytes()
        }

        /** Decodes [length] characters of [ENCODED_CHARS] starting at [offset] into `out[0]`. */
        private fun decodeString(length: Int, offset: Int, key: Char, out: Array<Any?>) {
            val holder = IndexHolder()
            val values = LongArray(length)
            holder.value = 0
            val step = decodeCounterA + 47
            decodeCounterB = step % 128
            val parity = step % 2
            // holder.value is not incremented in this loop; it moves on only through the method
            // cached under -9173745, which is called with holder twice.
            while (holder.value < length) {
                val index = holder.value
                val encoded = ENCODED_CHARS[offset + index]
                // Each method is looked up once and kept in ReflectionCache.methodCache under a
                // fixed integer key, so later characters reuse the cached Method without loading
                // the class again.
                val cache = ReflectionCache.methodCache
                val mixed = try {
                    val args = arrayOf<Any?>(encoded.code)
                    var method = cache.get(1073987954)
                    if (method == null) {
                        val nanos = SystemClock.elapsedRealtimeNanos()
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        // The owner class and method name come from loadClass and decodeName only
                        // on a cache miss.
                        val owner = ReflectionCache.loadClass(
                            36 - (if (nanos < 0L) -1 else if (nanos == 0L) 0 else 1),
                            (54922 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                            2692 - TextUtils.lastIndexOf("", '0', 0)) as Class<*>
                        val base: Byte = -1
                        val next = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base, next.toInt(), (next + 1).toByte().toInt(), name)
                        method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                        cache.put(1073987954, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    // Method.invoke wraps an exception from the target in
                    // InvocationTargetException; throwing the cause surfaces the original, and the
                    // wrapper itself is thrown only when it has no cause.
                    throw e.cause ?: e
                }
                val position = holder.value.toLong()
                val decodeKey = DECODE_KEY
                val decoded = try {
                    // The second transform combines the first result with the character position,
                    // DECODE_KEY and the caller's key.
                    val args = arrayOf<Any?>(mixed, position, decodeKey, key.code)
                    var method = cache.get(1625422853)
                    if (method == null) {
                        val first = (ViewConfiguration.getScrollBarSize() shr 8) + 47
                        val packed = ExpandableListView.getPackedPositionForGroup(0)
                        val degrees = CdmaCellLocation.convertQuartSecToDecDegrees(0)
                        val owner = ReflectionCache.loadClass(first,
                            (60672 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1)).toChar(),
                            2431 - (if (degrees > 0.0) 1 else if (degrees == 0.0) 0 else -1)) as Class<*>
                        val base: Byte = -1
                        val next = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base, next.toInt(), (next + 2).toByte().toInt(), name)
                        val longType = Long::class.javaPrimitiveType
                        method = owner.getMethod(name[0] as String, longType, longType, longType,
                            Int::class.javaPrimitiveType)
                        cache.put(1625422853, method)
                    }
                    (method as Method).invoke(null, *args) as Long
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
                values[index] = decoded
                try {
                    val args = arrayOf<Any?>(holder, holder)
                    var method = cache.get(-9173745)
                    if (method == null) {
                        val first = 38 - ((Process.getThreadPriority(0) + 20) shr 6)
                        val second = TextUtils.indexOf("", "", 0).toChar()
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val owner = ReflectionCache.loadClass(first, second,
                            (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1) + 895) as Class<*>
                        val base: Byte = -1
                        val next = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base, next.toInt(), next.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-9173745, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // The second pass resets the shared holder to 0 and walks it again with the same
            // increment method.
            val chars = CharArray(length)
            holder.value = 0
            while (holder.value < length) {
                val index = holder.value
                chars[index] = values[index].toInt().toChar()
                try {
                    val args = arrayOf<Any?>(holder, holder)
                    // Same cache key as in the first pass, so the lookup below runs only if that
                    // entry is missing.
                    val cache = ReflectionCache.methodCache
                    var method = cache.get(-9173745)
                    if (method == null) {
                        val uptime = SystemClock.uptimeMillis()
                        val owner = ReflectionCache.loadClass(
                            (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 37,
                            (-1 - TextUtils.indexOf("", '0', 0, 0)).toChar(),
                            896 - View.resolveSizeAndState(0, 0, 0)) as Class<*>
                        val base: Byte = -1
                        val next = (base + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(base, next.toInt(), next.toInt(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-9173745, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            val text = String(chars)
            val next = decodeCounterA + 77
            decodeCounterB = next % 128
            if (next % 2 == 0) {
                val trap = 22 / 0
                out[0] = text
                return
            }
            // The caller reads the result from out[0] and interns it.
            out[0] = text
        }

        /** Decodes a member name from [encodedBytes] into `out[0]`. */
        private fun decodeName(seed: Byte, first: Int, second: Int, out: Array<Any?>) {
            // The name length is 1 - 2 * first. Every call here passes a first of 0, so a single
            // byte is written and the loop returns on its first pass without reading the table.
            var index = seed + 4
            val bytes = encodedBytes
            val size = 1 - first * 2
            var value = 101 - second
            val decoded = ByteArray(size)
            val last = size - 1
            var position: Int
            // Only when encodedBytes is null is the first byte offset by the starting index, seed
            // + 4.
            if (bytes == null) {
                value = index + value
                position = 0
            } else {
                position = 0
            }
            while (true) {
                decoded[position] = value.toByte()
                if (position == last) {
                    out[0] = String(decoded, Charsets.ISO_8859_1)
                    return
                }
                // Each later byte adds the next table entry to the running value, so the bytes of
                // a name are running sums over the table.
                position++
                index++
                value += bytes!![index]
            }
        }

        /**
         * Called from the companion init block; it sets the table and its shift field.
         */
        @JvmStatic
        internal fun initEncodedBytes() {
            encodedBytes = byteArrayOf()
            encodedBytesShift = 20
        }
    }
}
