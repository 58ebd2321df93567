/*
 * Moves request packets from a caller to a pin pad device and turns the raw reply bytes into
 * PinPadResponse objects behind the ReaderPort interface. Packets queued by processCommand pass
 * through a rendezvous Channel to a consumer coroutine that startSession launches; the consumer
 * runs transact on each packet and puts the response into a ChannelBuffer, which receiveResponse
 * reads from. sendCommand calls transact directly instead. transact logs the request, runs the
 * blocking device transmit on its own thread under the device's response timeout, then builds a
 * device, failure or timeout response and records timing. connect waits out any delay set by
 * setConnectDelay, then either starts the session or resets through init, while the companion
 * keeps counters and decoding tables shared by all instances.
 */
@file:Suppress(
    "UNCHECKED_CAST",
    "DIVISION_BY_ZERO",
    "UNUSED_VARIABLE",
    "UNUSED",
    "DEPRECATION",
    "PLATFORM_CLASS_MAPPED_TO_KOTLIN"
)

package com.nordarex.tsdk.core

import android.graphics.Color
import android.graphics.PointF
import android.media.AudioTrack
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

/**
 * Per-instance state is the timing fields plus the request channel and response buffer. Decoding
 * tables and the counterA/counterB pair live in the companion, so every instance shares them.
 */
class PinPadTransport(
    private val device: PinPadDevice,
    private val scope: CoroutineScope
) : ReaderPort {

    /**
     * Wall-clock milliseconds since firstSeen that were not spent waiting inside transactions, as
     * computed by recordElapsed. init logs it and clears it.
     */
    private var lastSentAt = 0L
    /**
     * Earliest wall-clock time at which connect may call the device. setConnectDelay sets it, and
     * 0 means connect never waits.
     */
    private var deadline = 0L
    /**
     * Wall-clock time of the first reply recorded after the session reset, where 0 means none has
     * been recorded yet. init never clears it, so later intervals stay measured from the same
     * point.
     */
    private var firstSeen = 0L
    /**
     * Total transaction wait time of replies after the first. Example: firstSeen = 1000, then a
     * reply at 1500 after 200 ms gives sentDelta 200 and lastSentAt 1500 - 1000 - 200 = 300. A
     * further reply at 2000 after 100 ms gives 300 and 700.
     */
    private var sentDelta = 0L
    /**
     * Created with no capacity argument, so it is a rendezvous channel. Each send suspends until a
     * consume loop receives that packet.
     */
    private val channel = Channel<PinPadPacket>()
    /**
     * consume deposits responses here and receiveResponse takes them out. Every access goes
     * through ChannelBuffer.dispatch, with a different key pair for each kind of access.
     */
    private val buffer = ChannelBuffer<PinPadResponse>()

    /**
     * Runs when a connect attempt fails. It first flushes any accumulated timing into one log
     * line, then resets the buffer and the device.
     */
    override fun init() {
        val step = counterA + 67
        counterB = step % 128
        // Log only when some transaction time has built up. The third number, sentDelta +
        // lastSentAt, equals the last reply time minus firstSeen. With the example values 300 and
        // 700 it is 1000.
        if (sentDelta > 0L) {
            val builder = StringBuilder()
            val first = arrayOfNulls<Any>(1)
            // Each label comes from decodePairs, which writes its string into the one-element
            // array passed last. The label is then interned and appended before its value.
            decodePairs(
                (TextUtils.indexOf("", "", 0) + 91).toByte(), "",
                47 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), first
            )
            builder.append((first[0] as String).intern()).append(sentDelta)
            val second = arrayOfNulls<Any>(1)
            decodePairs(
                (109 - (ViewConfiguration.getMaximumFlingVelocity() shr 16)).toByte(), "",
                Color.green(0) + 22, second
            )
            builder.append((second[0] as String).intern()).append(lastSentAt)
            val third = arrayOfNulls<Any>(1)
            decodePairs(
                ((ViewConfiguration.getEdgeSlop() shr 16) + 38).toByte(), "",
                16 - (android.os.Process.myTid() shr 22), third
            )
            builder.append((third[0] as String).intern()).append(sentDelta + lastSentAt)
            val fourth = arrayOfNulls<Any>(1)
            decodePairs(
                (1 - TextUtils.getOffsetAfter("", 0)).toByte(), "",
                (android.os.Process.myPid() shr 22) + 2, fourth
            )
            DebugLog.dispatch(
                arrayOf<Any?>(builder.append((fourth[0] as String).intern()).toString()),
                222530559, -222530559, System.currentTimeMillis().toInt()
            )
            // The counters are cleared only after the line has been built, so the logged values
            // are the ones from before the reset.
            sentDelta = 0L
            lastSentAt = 0L
            val done = counterB + 17
            counterA = done % 128
        }
        // The buffer call runs before device.reset. An exception from either one is logged and
        // ends init early, which skips the counter update after the try.
        try {
            ChannelBuffer.dispatch(arrayOf<Any?>(buffer), 478987698, -478987694, System.identityHashCode(buffer))
            device.reset()
        } catch (e: Exception) {
            val volume = AudioTrack.getMaxVolume()
            val out = arrayOfNulls<Any>(1)
            decodePairs(
                ((if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1) + 109).toByte(), "",
                29 - ExpandableListView.getPackedPositionChild(0L), out
            )
            DebugLog.dispatch(
                arrayOf<Any?>((out[0] as String).intern()),
                2130773188, -2130773187, System.currentTimeMillis().toInt()
            )
            return
        }
        val done = counterB + 7
        counterA = done % 128
    }

    /**
     * Returns without waiting. The send runs in a coroutine launched in scope and stays suspended
     * until a consume loop takes the packet. Packets sent before startSession launches a consumer
     * therefore wait in their senders.
     */
    override fun processCommand(cmd: PinPadPacket) {
        scope.launch { channel.send(cmd) }
        val step = counterB + 87
        counterA = step % 128
    }

    /**
     * The raw continuation goes to ChannelBuffer.dispatch. That call returns either a ready
     * response or the suspension marker, and the lambda hands it back unchanged. If the marker is
     * returned, the buffer must resume the continuation once consume deposits a response.
     */
    override suspend fun receiveResponse(): PinPadResponse =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            val step = counterB + 23
            counterA = step % 128
            val result = ChannelBuffer.dispatch(
                arrayOf<Any?>(buffer, continuation),
                -1025283517, 1025283520, System.identityHashCode(buffer)
            )
            if (step % 2 != 0) {
                val trap = 84 / 0
            }
            val done = counterA + 71
            counterB = done % 128
            result
        }

    /**
     * Bypasses the channel and buffer and runs the whole transaction in the caller's coroutine, so
     * the caller suspends until transact returns.
     */
    override suspend fun sendCommand(packet: PinPadPacket): PinPadResponse {
        val step = counterA + 9
        counterB = step % 128
        if (step % 2 == 0) {
            transact(packet)
            throw NullPointerException()
        }
        return transact(packet)
    }

    /**
     * Called only from connect after the device reports a connection. Returns false if
     * device.start throws, in which case no consumer is launched.
     */
    private fun startSession(): Boolean {
        val step = counterA + 5
        counterB = step % 128
        // Both branches zero sentDelta, so each new session starts without accumulated transaction
        // time.
        if (step % 2 == 0) {
            firstSeen = 1L
            lastSentAt = 1L
            sentDelta = 0L
        } else {
            firstSeen = 0L
            lastSentAt = 0L
            sentDelta = 0L
        }
        try {
            device.start()
        } catch (e: Exception) {
            val out = arrayOfNulls<Any>(1)
            decodePairs(
                (12 - TextUtils.lastIndexOf("", '0', 0)).toByte(), "",
                (ViewConfiguration.getEdgeSlop() shr 16) + 31, out
            )
            DebugLog.dispatch(
                arrayOf<Any?>((out[0] as String).intern()),
                2130773188, -2130773187, System.currentTimeMillis().toInt()
            )
            return false
        }
        // Each successful call launches one more consume loop on the same channel. If connect
        // succeeds repeatedly, each packet goes to whichever loop receives it first.
        scope.launch { consume(channel) }
        val done = counterA + 117
        counterB = done % 128
        if (done % 2 == 0) {
            val trap = 83 / 0
        }
        return true
    }

    /**
     * Handles one packet at a time: transact finishes before the next receive, so a single loop
     * never overlaps device transactions.
     */
    private suspend fun consume(requests: ReceiveChannel<PinPadPacket>) {
        while (scope.isActive) {
            // receiveCatching gives a closed result instead of throwing. getOrNull then yields
            // null, and the loop ends quietly when the channel is closed.
            val packet = requests.receiveCatching().getOrNull() ?: return
            val response = transact(packet)
            ChannelBuffer.dispatch(
                arrayOf<Any?>(buffer, response),
                -2004301791, 2004301792, System.identityHashCode(buffer)
            )
        }
    }

    /**
     * Returns a response in every case instead of throwing for device errors. Parsed device bytes
     * become a DEVICE response, a wait that throws becomes timeoutResponse, and empty or null data
     * becomes failureResponse.
     */
    private suspend fun transact(packet: PinPadPacket): PinPadResponse {
        // The packet is serialized once here for the hex signature used in logs and TraceRecorder.
        // The transmit path serializes it again on its own thread.
        val requestHex = PacketCodec.extractSignature(
            PinPadPacket.dispatch(
                arrayOf<Any?>(packet), 1378788793, -1378788793, System.identityHashCode(packet)
            ) as ByteArray
        )
        val shift = (Color.red(0) + 110).toByte()
        val volume = AudioTrack.getMaxVolume()
        val prefix = arrayOfNulls<Any>(1)
        decodePairs(shift, "", 24 - (if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1), prefix)
        DebugLog.dispatch(
            arrayOf<Any?>((prefix[0] as String).intern() + requestHex),
            222530559, -222530559, System.currentTimeMillis().toInt()
        )
        TraceRecorder.dispatch(
            arrayOf<Any?>(TraceRecorder, requestHex),
            1410303755, -1410303755, System.identityHashCode(TraceRecorder)
        )
        // The start time is taken after the logging, so elapsed covers only the wait for the
        // device reply.
        val startedAt = System.currentTimeMillis()
        val data = try {
            // Uses the same selector-2 route as sendAndAwait. The device transmit runs on a
            // separate thread, and this coroutine suspends until the reply arrives or withTimeout
            // fires.
            suspendCoroutineUninterceptedOrReturn<Any?> { continuation ->
                dispatch(
                    arrayOf<Any?>(this, packet, continuation),
                    -2049302168, 2049302170, System.identityHashCode(this)
                )
            } as ByteArray?
        } catch (e: Exception) {
            // withTimeout throws TimeoutCancellationException, which is an Exception. This catch
            // therefore turns timeouts and transmit errors alike into timeoutResponse.
            val out = arrayOfNulls<Any>(1)
            decodeBlocks("", 33 - ExpandableListView.getPackedPositionType(0L), out)
            DebugLog.dispatch(
                arrayOf<Any?>((out[0] as String).intern()),
                2130773188, -2130773187, System.currentTimeMillis().toInt()
            )
            return timeoutResponse()
        }
        try {
            // Timing is recorded only for non-empty replies, so firstSeen and sentDelta ignore
            // empty or missing data.
            if (data != null) {
                if (data.size != 0) {
                    val step = counterB + 87
                    counterA = step % 128
                    recordElapsed(startedAt, requestHex, data)
                    // Key pair -711436586 + 711436587 = 1, which selects parseResponse in the
                    // companion dispatch.
                    return dispatch(
                        arrayOf<Any?>(data), -711436586, 711436587, System.currentTimeMillis().toInt()
                    ) as PinPadResponse
                }
            }
            // Key pair -546223958 + 546223958 = 0, which selects failureResponse: a LOCAL response
            // marked FAILED.
            return dispatch(arrayOf(), -546223958, 546223958, System.currentTimeMillis().toInt()) as PinPadResponse
        } catch (e: TimeoutCancellationException) {
            return timeoutResponse()
        } catch (e: Exception) {
            // Any other exception while recording or parsing is logged and also ends in
            // failureResponse.
            val shiftValue = ((ViewConfiguration.getJumpTapTimeout() shr 16) + 72).toByte()
            val packed = ExpandableListView.getPackedPositionForChild(0, 0)
            val out = arrayOfNulls<Any>(1)
            decodePairs(shiftValue, "", 42 - (if (packed < 0L) -1 else if (packed == 0L) 0 else 1), out)
            DebugLog.dispatch(
                arrayOf<Any?>((out[0] as String).intern()),
                2130773188, -2130773187, System.currentTimeMillis().toInt()
            )
            return dispatch(arrayOf(), -546223958, 546223958, System.currentTimeMillis().toInt()) as PinPadResponse
        }
    }

    /**
     * Updates the session timing fields from one reply and writes several log and trace lines.
     * requestHex must be non-null, because the `!!` below throws otherwise.
     */
    private fun recordElapsed(startedAt: Long, requestHex: String?, data: ByteArray?) {
        val now = System.currentTimeMillis()
        val elapsed = now - startedAt
        val first = firstSeen
        // The first reply only fixes the reference time; its own elapsed time is not added to
        // sentDelta. `first` holds the value from before any update, so later replies subtract the
        // original firstSeen.
        if (first == 0L) {
            firstSeen = now
        } else {
            sentDelta += elapsed
            lastSentAt = now - first - sentDelta
        }
        val timing = arrayOfNulls<Any>(1)
        decodePairs(
            (49 - (ViewConfiguration.getKeyRepeatTimeout() shr 16)).toByte(), "",
            20 - KeyEvent.normalizeMetaState(0), timing
        )
        DebugLog.dispatch(
            arrayOf<Any?>((timing[0] as String).intern() + elapsed),
            222530559, -222530559, System.currentTimeMillis().toInt()
        )
        val builder = StringBuilder()
        val threadTime = SystemClock.currentThreadTimeMillis()
        val elapsedLabel = arrayOfNulls<Any>(1)
        decodeBlocks("", 20 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1), elapsedLabel)
        builder.append((elapsedLabel[0] as String).intern()).append(elapsed)
        val sizeShift = (5 - View.MeasureSpec.getSize(0)).toByte()
        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
        val sizeLabel = arrayOfNulls<Any>(1)
        decodePairs(sizeShift, "", (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 16, sizeLabel)
        // The request byte count is half the hex length, two hex characters per byte. For example,
        // 12 hex characters log as 6.
        builder.append((sizeLabel[0] as String).intern()).append(requestHex!!.length / 2)
        val dataLabel = arrayOfNulls<Any>(1)
        decodeBlocks("", 16 - View.MeasureSpec.getSize(0), dataLabel)
        builder.append((dataLabel[0] as String).intern())
        val size: Int?
        if (data == null) {
            val step = counterB + 13
            counterA = step % 128
            if (step % 2 != 0) {
                throw NullPointerException()
            }
            size = null
        } else {
            size = data.size
        }
        // The timing line holds the elapsed time, the request byte count and the response byte
        // count. The byte count appends as "null" when data is null.
        TraceRecorder.recordTiming(builder.append(size).toString())
        // A missing reply or a null signature becomes an empty string, so the response log and
        // TraceRecorder.recordResponse always get a non-null value.
        var responseHex: String?
        if (data == null) {
            val step = counterB + 59
            counterA = step % 128
            val next = counterA + 77
            counterB = next % 128
            responseHex = ""
        } else {
            responseHex = PacketCodec.extractSignature(data)
            if (responseHex == null) {
                val step = counterB + 15
                counterA = step % 128
                responseHex = ""
            }
        }
        val responseLabel = arrayOfNulls<Any>(1)
        decodePairs(
            (48 - TextUtils.lastIndexOf("", '0', 0)).toByte(), "",
            24 - (ViewConfiguration.getMaximumFlingVelocity() shr 16), responseLabel
        )
        DebugLog.dispatch(
            arrayOf<Any?>((responseLabel[0] as String).intern() + responseHex),
            222530559, -222530559, System.currentTimeMillis().toInt()
        )
        TraceRecorder.recordResponse(responseHex)
        // The closing summary puts the request and response hex side by side between decoded
        // labels.
        val summary = StringBuilder()
        val requestLabel = arrayOfNulls<Any>(1)
        decodeBlocks("", ExpandableListView.getPackedPositionType(0L) + 10, requestLabel)
        summary.append((requestLabel[0] as String).intern()).append(requestHex)
        val separator = arrayOfNulls<Any>(1)
        decodeBlocks("", 3 - TextUtils.indexOf("", '0'), separator)
        summary.append((separator[0] as String).intern()).append(responseHex)
        val pointLength = PointF.length(0.0f, 0.0f)
        val suffixShift = (89 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1)).toByte()
        val suffix = arrayOfNulls<Any>(1)
        decodePairs(suffixShift, "", View.MeasureSpec.getSize(0) + 3, suffix)
        DebugLog.dispatch(
            arrayOf<Any?>(summary.append((suffix[0] as String).intern()).toString()),
            222530559, -222530559, System.currentTimeMillis().toInt()
        )
        val done = counterA + 43
        counterB = done % 128
        if (done % 2 == 0) {
            throw NullPointerException()
        }
    }

    /**
     * Blocks the calling thread with Thread.sleep instead of suspending. Example: if deadline is
     * 500 ms ahead, the call sleeps 500 ms before device.connect.
     */
    override fun connect(): Boolean {
        val now = System.currentTimeMillis()
        val notBefore = deadline
        if (now < notBefore) {
            val step = counterA + 91
            counterB = step % 128
            Thread.sleep(notBefore - now)
        }
        var connected = device.connect()
        // ConnectionState.update runs after every attempt, whatever the outcome.
        ConnectionState.update()
        if (connected) {
            val step = counterB + 43
            counterA = step % 128
            // A device that connects but fails to start still makes connect return false.
            connected = startSession()
        } else {
            // On a failed connect, init logs and clears the timing and resets the buffer and the
            // device.
            init()
            val step = counterA + 99
            counterB = step % 128
        }
        return connected
    }

    /**
     * The delay counts from this call, not from the next connect. Calling at 10_000 with 2_000
     * makes a connect at 11_500 sleep 500 ms. A zero or negative delay puts the deadline in the
     * past, so connect does not wait.
     */
    override fun setConnectDelay(delayMillis: Long) {
        val step = counterA + 121
        counterB = step % 128
        deadline = System.currentTimeMillis() + delayMillis
        val done = counterB + 19
        counterA = done % 128
    }

    /**
     * Keys -2049302168 + 2049302170 = 2 select the transmit path. The result is the raw reply
     * bytes, or the suspension marker until they arrive.
     */
    private suspend fun sendAndAwait(packet: PinPadPacket): ByteArray? =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            dispatch(arrayOf<Any?>(this, packet, continuation), -2049302168, 2049302170, System.identityHashCode(this))
        }

    /**
     * State here is shared by every PinPadTransport and every thread. The init block must finish
     * before any decode runs, because the decoders read these fields.
     */
    companion object {
        /**
         * Byte table read by decodeName, which adds its entries to a running value. loadTables
         * assigns it.
         */
        private var stringTable: ByteArray? = null
        private var stringTableKey = 0
        private var stateA = 0
        private var stateB = 0
        /**
         * counterA and counterB are updated throughout as (other + constant) % 128, which keeps
         * them in 0..127 while they stay non-negative.
         */
        private var counterA = 0
        private var counterB = 0
        /**
         * Passed through the cached single-int reflected method to give the grid width used by
         * every pair lookup in decodePairs.
         */
        private var gridKey = '\u0000'
        /**
         * Grid read by decodePairs. When non-null, each char is first mapped through the same
         * reflected method as gridKey.
         */
        private var gridChars: CharArray? = null
        /**
         * The four round keys feed decodeBlocks: A and C go into the shifted-sum mixes, and B and
         * D are passed to the reflected round helper.
         */
        private var roundKeyB = '\u0000'
        private var roundKeyA = '\u0000'
        private var roundKeyC = '\u0000'
        private var roundKeyD = '\u0000'

        /**
         * loadTables runs first, so stringTable is non-null before decodeName can read it.
         */
        init {
            loadTables()
            stateA = 0
            stateB = 1
            counterA = 0
            counterB = 1
            gridKey = '\u59ce'
            gridChars = charArrayOf()
            roundKeyB = '\ufaf0'
            roundKeyA = '\u8f9e'
            roundKeyC = '\u7313'
            roundKeyD = '\udabf'
        }

        // Routes to a helper chosen by the arithmetic of the key arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The selector works out to first + second, and the third argument cancels. Example:
            // first 1, second 1, third 5 gives 2 + 208 - 260 + 52 = 2. Every caller in this class
            // pairs keys summing to 0, 1 or 2.
            val notThird = third.inv()
            val mixed = notThird or first
            val notSecond = second.inv()
            val notFirst = first.inv()
            val selector = first * -51 + second * 53 + (mixed or second).inv() * 52 +
                (mixed.inv() or ((notSecond or first).inv() or (notSecond or notThird).inv())) * -52 +
                ((notFirst or second).inv() or (notThird or notFirst).inv()) * 52
            val result: Any?
            if (selector != 1) {
                if (selector != 2) {
                    result = failureResponse(args)
                } else {
                    // Selector 2: args are the transport, the packet and the caller's
                    // continuation. A plain Thread runs the blocking device.transmit and passes
                    // the result back through a CompletableDeferred.
                    val transport = args[0] as PinPadTransport
                    val packet = args[1] as PinPadPacket
                    val continuation = args[2] as Continuation<ByteArray?>
                    val reply = CompletableDeferred<ByteArray?>()
                    Thread {
                        val step = counterB + 33
                        counterA = step % 128
                        try {
                            reply.complete(
                                transport.device.transmit(
                                    PinPadPacket.dispatch(
                                        arrayOf<Any?>(packet), 1378788793, -1378788793,
                                        System.identityHashCode(packet)
                                    ) as ByteArray
                                )
                            )
                        } catch (e: Exception) {
                            val out = arrayOfNulls<Any>(1)
                            decodeBlocks("", TextUtils.lastIndexOf("", '0') + 46, out)
                            DebugLog.dispatch(
                                arrayOf<Any?>((out[0] as String).intern()),
                                2130773188, -2130773187, System.currentTimeMillis().toInt()
                            )
                            // completeExceptionally makes reply.await rethrow e in the waiting
                            // coroutine, where transact catches it and maps it to timeoutResponse.
                            reply.completeExceptionally(e)
                            return@Thread
                        }
                        val done = counterA + 17
                        counterB = done % 128
                    }.start()
                    // The timed await starts directly on the caller's continuation. The result is
                    // either an immediate value or the suspension marker, which the caller's
                    // suspendCoroutineUninterceptedOrReturn passes on. A timeout does not stop the
                    // transmit thread; its late result completes a deferred nobody awaits.
                    result = suspend { withTimeout(transport.device.responseTimeout()) { reply.await() } }
                        .startCoroutineUninterceptedOrReturn(continuation)
                    val step = counterA + 59
                    counterB = step % 128
                }
            } else {
                result = parseResponse(args)
            }
            return result
        }

        /**
         * Ignores args. It builds a two-zero-byte response marked LOCAL with error FAILED, so
         * callers can tell it from device data.
         */
        private fun failureResponse(args: Array<Any?>): Any {
            val response = PinPadResponse(byteArrayOf(0, 0))
            PinPadResponse.dispatch(
                arrayOf<Any?>(response, ResponseSource.LOCAL),
                -1939290442, 1939290451, System.identityHashCode(response)
            )
            PinPadResponse.dispatch(
                arrayOf<Any?>(response, ResponseError.FAILED),
                1876926688, -1876926682, System.identityHashCode(response)
            )
            val step = counterB + 91
            counterA = step % 128
            if (step % 2 == 0) {
                return response
            }
            val trap = 51 / 0
            return response
        }

        /**
         * Same two-zero-byte LOCAL response as failureResponse, but marked TIMEOUT. transact
         * returns it whenever the transmit wait throws.
         */
        private fun timeoutResponse(): PinPadResponse {
            val response = PinPadResponse(byteArrayOf(0, 0))
            PinPadResponse.dispatch(
                arrayOf<Any?>(response, ResponseSource.LOCAL),
                -1939290442, 1939290451, System.identityHashCode(response)
            )
            PinPadResponse.dispatch(
                arrayOf<Any?>(response, ResponseError.TIMEOUT),
                1876926688, -1876926682, System.identityHashCode(response)
            )
            val step = counterB + 37
            counterA = step % 128
            return response
        }

        /**
         * Selector 1: args[0] is the raw reply. A null reply or a throwing constructor falls into
         * the catch, so a response is always returned.
         */
        private fun parseResponse(args: Array<Any?>): Any {
            val data = args[0] as ByteArray?
            var response: PinPadResponse
            try {
                response = PinPadResponse(data!!)
                PinPadResponse.dispatch(
                    arrayOf<Any?>(response, ResponseSource.DEVICE),
                    -1939290442, 1939290451, System.identityHashCode(response)
                )
            } catch (e: Exception) {
                // The exception is logged through ErrorMapper under event 20030 before falling
                // back.
                DebugLog.logEvent(
                    20030,
                    ErrorMapper.dispatch(
                        arrayOf<Any?>(e), -833608255, 833608255, System.currentTimeMillis().toInt()
                    ) as ErrorInfo,
                    4
                )
                var fallback: ByteArray?
                if (data == null) {
                    fallback = null
                } else {
                    // StatusBytes supplies fallback bytes from the raw reply. If it gives null, or
                    // the reply was null, two zero bytes are used.
                    fallback = StatusBytes.dispatch(
                        arrayOf<Any?>(data), -1596556726, 1596556727, System.currentTimeMillis().toInt()
                    ) as ByteArray?
                }
                if (fallback != null) {
                    val step = counterB + 49
                    counterA = step % 128
                } else {
                    val step = counterB + 87
                    counterA = step % 128
                    if (step % 2 != 0) {
                        fallback = byteArrayOf(0, 0)
                    } else {
                        fallback = byteArrayOf(0, 0)
                    }
                }
                // The fallback response is still marked DEVICE, unlike the LOCAL responses from
                // failureResponse and timeoutResponse.
                response = PinPadResponse(fallback)
                PinPadResponse.dispatch(
                    arrayOf<Any?>(response, ResponseSource.DEVICE),
                    -1939290442, 1939290451, System.identityHashCode(response)
                )
                val step = counterB + 79
                counterA = step % 128
            }
            return response
        }

        /**
         * Key sum -711436586 + 711436587 = 1 routes to parseResponse.
         */
        private fun parseBytes(data: ByteArray): PinPadResponse =
            dispatch(arrayOf<Any?>(data), -711436586, 711436587, System.currentTimeMillis().toInt()) as PinPadResponse

        /**
         * Key sum -546223958 + 546223958 = 0 routes to failureResponse.
         */
        private fun fallbackResponse(): PinPadResponse =
            dispatch(arrayOf(), -546223958, 546223958, System.currentTimeMillis().toInt()) as PinPadResponse

        // Sixteen-round block decoder for embedded strings.
        private fun decodeBlocks(input: String?, length: Int, out: Array<Any?>) {
            var counter = stateB
            val step = counter + 29
            stateA = step % 128
            if (step % 2 != 0) {
                val trap = 59 / 0
            }
            val source: CharArray?
            if (input == null) {
                source = null
            } else {
                counter += 109
                stateA = counter % 128
                if (counter % 2 != 0) {
                    input.toCharArray()
                    throw NullPointerException()
                }
                source = input.toCharArray()
            }
            // The input length must be even, because each pass reads chars[start] and chars[start
            // + 1]. `length` must not exceed the input size, or the final String constructor
            // throws.
            val chars = source!!
            val cursor = CipherCursor()
            val result = CharArray(chars.size)
            cursor.position = 0
            val block = CharArray(2)
            // Only the reflected call at the end of each pass moves cursor.position, so the loop
            // ends only if that call advances it.
            while (cursor.position < chars.size) {
                val start = cursor.position
                val next = stateA + 9
                stateB = next % 128
                block[0] = chars[start]
                block[1] = chars[start + 1]
                // sum starts at 58224 and drops by 40503 after each of the 16 rounds, ending at
                // 58224 - 16 * 40503 = -589824 without overflowing Int.
                var sum = 58224
                for (round in 0 until 16) {
                    val right = block[1]
                    val left = block[0]
                    // Each round first replaces the right half with a reflected helper's result
                    // from the old right half, a shifted sum of the left half with roundKeyA, and
                    // roundKeyB. The left half is then replaced the same way from the new right
                    // half with roundKeyC and roundKeyD.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (roundKeyA.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val keyB = roundKeyB
                    val cache = ReflectionCache.methods
                    val newRight = try {
                        val args = arrayOf<Any?>(right.code, mixedLeft, shiftedLeft, keyB.code)
                        // Reflected methods are looked up once per key and kept in
                        // ReflectionCache.methods. Both halves of a round share key 278554171, so
                        // the second lookup usually hits the cache.
                        var method = cache.get(278554171)
                        if (method == null) {
                            val ownerIndex = 42 - KeyEvent.getModifierMetaStateMask().toByte()
                            val ownerSeed = (ExpandableListView.getPackedPositionType(0L) + 52893).toChar()
                            val volume = AudioTrack.getMaxVolume()
                            val owner = ReflectionCache.loadClass(
                                ownerIndex, ownerSeed,
                                (if (volume > 0.0f) 1 else if (volume == 0.0f) 0 else -1) + 338
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache.put(278554171, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // Method.invoke wraps callee exceptions in InvocationTargetException, so
                        // the cause is rethrown to surface the callee's own exception.
                        throw e.cause ?: e
                    }
                    block[1] = newRight
                    val leftAgain = block[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (roundKeyC.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val keyD = roundKeyD
                    val newLeft = try {
                        val args = arrayOf<Any?>(leftAgain.code, mixedRight, shiftedRight, keyD.code)
                        var method = cache.get(278554171)
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                (KeyEvent.getMaxKeyCode() shr 16) + 43,
                                ((ViewConfiguration.getPressedStateDuration() shr 16) + 52893).toChar(),
                                339 - TextUtils.indexOf("", "")
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            cache.put(278554171, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    block[0] = newLeft
                    sum -= 40503
                }
                val position = cursor.position
                // The pair is stored at the position read before the cursor call, so it lands
                // where its source pair was.
                result[position] = block[0]
                result[position + 1] = block[1]
                try {
                    val args = arrayOf<Any?>(cursor, cursor)
                    val cache = ReflectionCache.methods
                    var method = cache.get(575768547)
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            38 - TextUtils.lastIndexOf("", '0', 0, 0),
                            KeyEvent.normalizeMetaState(0).toChar(),
                            1788 - AndroidCharacter.getMirror('0').code
                        ) as Class<*>
                        val first: Byte = 0
                        val second: Byte = first
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toInt(), second.toShort(), (second + 3).toByte(), name)
                        method = owner.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(575768547, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Only the first `length` chars of the result become the output string.
            out[0] = String(result, 0, length)
        }

        // Pairwise grid substitution decoder for embedded strings.
        private fun decodePairs(shift: Byte, input: String?, length: Int, out: Array<Any?>) {
            val source: CharArray?
            if (input == null) {
                source = null
            } else {
                source = input.toCharArray()
                val step = stateB + 121
                stateA = step % 128
            }
            val state = PairCipherState()
            // grid is replaced by its mapped copy, so gridChars itself is never modified.
            var grid = gridChars
            if (grid != null) {
                val size = grid.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val value = grid[index]
                    val mapped = try {
                        val args = arrayOf<Any?>(value.code)
                        val cache = ReflectionCache.methods
                        var method = cache.get(-2089971396)
                        if (method == null) {
                            val pointLength = PointF.length(0.0f, 0.0f)
                            val owner = ReflectionCache.loadClass(
                                38 - (if (pointLength > 0.0f) 1 else if (pointLength == 0.0f) 0 else -1),
                                (58892 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)).toChar(),
                                TextUtils.getOffsetBefore("", 0) + 2037
                            ) as Class<*>
                            val first: Byte = 0
                            val second: Byte = first
                            val name = arrayOfNulls<Any>(1)
                            decodeName(first.toInt(), second.toShort(), second, name)
                            method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(-2089971396, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        throw e.cause ?: e
                    }
                    decoded[index] = mapped
                }
                grid = decoded
            }
            // Width comes from gridKey through the same cached method as the grid mapping, key
            // -2089971396, so whichever lookup runs first fills the cache for both.
            val width = try {
                val args = arrayOf<Any?>(gridKey.code)
                val cache = ReflectionCache.methods
                var method = cache.get(-2089971396)
                if (method == null) {
                    val ownerIndex = 38 - (ViewConfiguration.getScrollDefaultDelay() shr 16)
                    val ownerSeed = (AndroidCharacter.getMirror('0').code + 58844).toChar()
                    val uptime = SystemClock.uptimeMillis()
                    val owner = ReflectionCache.loadClass(
                        ownerIndex, ownerSeed,
                        (if (uptime < 0L) -1 else if (uptime == 0L) 0 else 1) + 2036
                    ) as Class<*>
                    val first: Byte = 0
                    val second: Byte = first
                    val name = arrayOfNulls<Any>(1)
                    decodeName(first.toInt(), second.toShort(), second, name)
                    method = owner.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-2089971396, method)
                }
                (method as Method).invoke(null, *args) as Char
            } catch (e: Throwable) {
                throw e.cause ?: e
            }
            val result = CharArray(length)
            val limit: Int
            // An odd length has its last char handled alone by subtracting shift, so the pair loop
            // below covers only length - 1 chars.
            if (length % 2 != 0) {
                val step = stateA + 107
                stateB = step % 128
                if (step % 2 == 0) {
                    limit = length + 45
                    result[limit] = (source!![limit].code % shift).toChar()
                } else {
                    limit = length - 1
                    result[limit] = (source!![limit].code - shift).toChar()
                }
            } else {
                limit = length
            }
            if (limit > 1) {
                state.index = 0
                while (true) {
                    var position = state.index
                    if (position >= limit) {
                        break
                    }
                    val first = source!![position]
                    state.first = first
                    val second = source[position + 1]
                    state.second = second
                    // Equal chars in a pair are handled alone: each has shift subtracted instead
                    // of a grid lookup.
                    if (first == second) {
                        result[position] = (first.code - shift).toChar()
                        position++
                        result[position] = (second.code - shift).toChar()
                    } else {
                        val cache = ReflectionCache.methods
                        // The reflected helper returns a column and leaves both chars' rows and
                        // columns in state. The code below reads state.firstRow, secondRow,
                        // firstColumn and secondColumn from it.
                        val column = try {
                            val args = arrayOf<Any?>(
                                state, state, width.code, state, state, width.code,
                                state, state, width.code, state, state, width.code, state
                            )
                            var method = cache.get(-2029485309)
                            if (method == null) {
                                val ownerIndex = ((android.os.Process.getThreadPriority(0) + 20) shr 6) + 48
                                val ownerSeed = (ViewConfiguration.getMinimumFlingVelocity() shr 16).toChar()
                                val timeout = ViewConfiguration.getGlobalActionKeyTimeout()
                                val owner = ReflectionCache.loadClass(
                                    ownerIndex, ownerSeed,
                                    (if (timeout < 0L) -1 else if (timeout == 0L) 0 else 1) + 2727
                                ) as Class<*>
                                val nameFirst: Byte = 0
                                val nameSecond: Byte = nameFirst
                                val name = arrayOfNulls<Any>(1)
                                decodeName(nameFirst.toInt(), nameSecond.toShort(), (nameSecond + 1).toByte(), name)
                                val objectType = Any::class.java
                                val intType = Int::class.javaPrimitiveType
                                method = owner.getMethod(
                                    name[0] as String,
                                    objectType, objectType, intType, objectType, objectType, intType,
                                    objectType, objectType, intType, objectType, objectType, intType, objectType
                                )
                                cache.put(-2029485309, method)
                            }
                            (method as Method).invoke(null, *args) as Int
                        } catch (e: Throwable) {
                            throw e.cause ?: e
                        }
                        val secondColumn = state.secondColumn
                        if (column != secondColumn) {
                            val firstRow = state.firstRow
                            val secondRow = state.secondRow
                            // Same row: each column moves one left with wrap-around. With width 5,
                            // row 2 and columns 0 and 3, this gives columns 4 and 2, which are
                            // cells 14 and 12.
                            if (firstRow == secondRow) {
                                val firstColumn = (state.firstColumn + width.code - 1) % width.code
                                state.firstColumn = firstColumn
                                val shiftedSecond = (secondColumn + width.code - 1) % width.code
                                state.secondColumn = shiftedSecond
                                val index = state.index
                                result[index] = grid!![firstRow * width.code + firstColumn]
                                result[index + 1] = grid[secondRow * width.code + shiftedSecond]
                            } else {
                                // Different row and column: the columns swap. With width 5, (row
                                // 1, col 3) and (row 2, col 0) read cells 1*5+0 = 5 and 2*5+3 =
                                // 13.
                                val target = secondRow * width.code + state.firstColumn
                                val index = state.index
                                result[index] = grid!![firstRow * width.code + secondColumn]
                                result[index + 1] = grid[target]
                            }
                        } else {
                            // When the helper's column equals the second column, another reflected
                            // helper gives the first cell directly. The second char is read at its
                            // own row and column.
                            val cell = try {
                                val args = arrayOf<Any?>(
                                    state, state, width.code, width.code, state, state,
                                    width.code, width.code, state, width.code, state
                                )
                                var method = cache.get(1124461150)
                                if (method == null) {
                                    val owner = ReflectionCache.loadClass(
                                        ExpandableListView.getPackedPositionChild(0L) + 54,
                                        (KeyEvent.getModifierMetaStateMask().toByte() + 1).toChar(),
                                        1053 - ((android.os.Process.getThreadPriority(0) + 20) shr 6)
                                    ) as Class<*>
                                    val nameFirst: Byte = 0
                                    val nameSecond: Byte = nameFirst
                                    val name = arrayOfNulls<Any>(1)
                                    decodeName(nameFirst.toInt(), nameSecond.toShort(), (nameSecond + 2).toByte(), name)
                                    val objectType = Any::class.java
                                    val intType = Int::class.javaPrimitiveType
                                    method = owner.getMethod(
                                        name[0] as String,
                                        objectType, objectType, intType, intType, objectType, objectType,
                                        intType, intType, objectType, intType, objectType
                                    )
                                    cache.put(1124461150, method)
                                }
                                (method as Method).invoke(null, *args) as Int
                            } catch (e: Throwable) {
                                throw e.cause ?: e
                            }
                            val target = state.secondRow * width.code + state.secondColumn
                            val index = state.index
                            result[index] = grid!![cell]
                            result[index + 1] = grid[target]
                        }
                    }
                    // Advancing by 2 each pass requires limit to be even, which the odd-length
                    // adjustment above ensures for the usual branch.
                    state.index += 2
                }
            }
            // Every output char, including the odd trailing one, is XORed with the same fixed mask
            // before the string is built.
            for (index in 0 until length) {
                result[index] = (result[index].code xor 0x359a).toChar()
            }
            out[0] = String(result)
        }

        // Builds a method name from the byte table.
        private fun decodeName(count: Int, offset: Short, base: Byte, out: Array<Any?>) {
            var index = 4 - offset * 2
            val table = stringTable
            val size = 1 - count * 2
            var value = 116 - base * 2
            val bytes = ByteArray(size)
            var position = -1
            val last = size - 1
            // This adjustment applies only before loadTables has run, because stringTable is
            // assigned in the companion init.
            if (table == null) {
                value = index + value
                index++
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                if (position == last) {
                    // The deprecated String(bytes, hibyte) constructor with hibyte 0 turns each
                    // byte into the char with the same low eight bits.
                    out[0] = java.lang.String(bytes, 0).toString()
                    return
                }
                value += table!![index]
                index++
            }
        }

        /**
         * Must run before anything reads stringTable; the companion init calls it first.
         */
        private fun loadTables() {
            stringTable = byteArrayOf()
            stringTableKey = 195
        }
    }
}
