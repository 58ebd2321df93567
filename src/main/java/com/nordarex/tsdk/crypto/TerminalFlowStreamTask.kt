/*
 * Runs as a two-argument suspend lambda whose label records which stream call it suspended on.
 * create makes a fresh copy with the same flag and flow, and that copy runs from label 0. The
 * first pass either hands the stream to EventStream.dispatch (when the stream is optional) or
 * awaits it (when it is required). On resume the pass only rethrows any delivered failure. A
 * caught TerminalFlowException is logged and then goes to either the event reporter or the error
 * handler. The companion helpers build the message text from stored character and byte data, using
 * helper methods that are looked up reflectively and cached.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST", "DEPRECATION")

package com.nordarex.tsdk.crypto

import android.graphics.Color
import android.media.AudioTrack
import android.text.TextUtils
import android.view.ViewConfiguration
import android.widget.ExpandableListView
import java.lang.reflect.Method
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.throwOnFailure
import kotlinx.coroutines.CoroutineScope

/**
 * Suspending block of [TerminalFlow]: finishes or awaits the flow's event stream and reports
 * a [TerminalFlowException] either to the event reporter or to the flow's error handler.
 */
internal class TerminalFlowStreamTask(
    private val requireStream: Boolean,
    private val flow: TerminalFlow,
    continuation: Continuation<in TerminalFlowStreamTask>?
) : SuspendLambda(2, continuation as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    /**
     * 0 on a fresh instance, 1 after suspending in stream.await, 2 after suspending in
     * EventStream.dispatch; any other value ends in IllegalStateException.
     */
    private var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        var failure: TerminalFlowException? = null
        when (label) {
            0 -> {
                // A failure delivered to the first pass is rethrown before the stream is touched.
                result.throwOnFailure()
                try {
                    // When the stream is optional and there is none, nothing runs and the block
                    // returns Unit with no failure.
                    if (!requireStream) {
                        val stream: EventStream<TerminalEvent>? = flow.getEventStream()
                        if (stream != null) {
                            // The label is set before the call so that a resume after suspension
                            // lands in the 1, 2 branch.
                            label = 2
                            if (EventStream.dispatch(
                                    arrayOf<Any?>(stream, this),
                                    1_829_274_210,
                                    -1_829_274_209,
                                    System.identityHashCode(stream)
                                ) === suspended
                            ) {
                                return suspended
                            }
                        }
                    } else {
                        val stream: EventStream<TerminalEvent>? = flow.getEventStream()
                        if (stream == null) {
                            // A required stream that is null ends the first pass with a
                            // TerminalErrorException.
                            throw TerminalErrorException(3034, null, null, 6, null)
                        }
                        label = 1
                        if (stream.await(this) === suspended) {
                            return suspended
                        }
                    }
                } catch (e: TerminalFlowException) {
                    failure = e
                }
            }
            // On resume the stream's outcome arrives in result. A TerminalFlowException goes to
            // the handling below, and any other throwable propagates out of invokeSuspend.
            1, 2 -> try {
                result.throwOnFailure()
            } catch (e: TerminalFlowException) {
                failure = e
            }
            else -> {
                val messageOut = arrayOfNulls<Any>(1)
                // The length argument is 47 minus the group of packed position 0L.
                decodeString("", 47 - ExpandableListView.getPackedPositionGroup(0L), messageOut)
                throw IllegalStateException((messageOut[0] as String).intern())
            }
        }
        if (failure != null) {
            val minVolume = AudioTrack.getMinVolume()
            val messageOut = arrayOfNulls<Any>(1)
            // The sign of the minimum volume adds -1, 0 or 1 to the length of 36.
            decodeString(
                "",
                (if (minVolume > 0.0f) 1 else if (minVolume == 0.0f) 0 else -1) + 36,
                messageOut
            )
            // The message is logged for every failure, before choosing where the failure goes.
            TerminalLogger.dispatch(
                arrayOf<Any?>((messageOut[0] as String).intern()),
                2_130_773_188,
                -2_130_773_187,
                System.currentTimeMillis().toInt()
            )
            // shouldReport picks one destination. The reporter call does not receive the exception
            // itself, only the flow's session, fixed event fields and a payload from
            // ReportPayload.
            if (TerminalFlow.shouldReport(failure)) {
                val reporter = TerminalFlow.dispatch(
                    arrayOf<Any?>(flow),
                    -2_020_847_537,
                    2_020_847_538,
                    System.currentTimeMillis().toInt()
                ) as TerminalEventReporter
                // A new configuration companion is built for each report.
                val configuration = TerminalSdkConfigurationCompanion()
                val session = TerminalFlow.getSession(flow)
                TerminalEventReporter.report(
                    reporter,
                    configuration,
                    session,
                    EventSource.SDK,
                    Terminal.DEFAULT,
                    Terminal.DEFAULT,
                    EventSeverity.ERROR,
                    null,
                    EventCategory.FAILURE,
                    null,
                    ReportPayload.Companion.dispatch(
                        arrayOf<Any?>(),
                        -674_088_402,
                        674_088_411,
                        System.currentTimeMillis().toInt()
                    ) as ByteArray,
                    true,
                    320
                )
            } else {
                // Otherwise the flow's error handler receives the exception object.
                TerminalFlow.getErrorHandler(flow).invoke(failure)
            }
        }
        // Unit is returned whether or not a failure was handled, so a caught TerminalFlowException
        // completes the lambda normally.
        return Unit
    }

    override fun invoke(scope: Any?, completion: Any?): Any? {
        // Arguments that are not a CoroutineScope and a Continuation fail here with
        // ClassCastException.
        return execute(scope as CoroutineScope, completion as Continuation<Unit>)
    }

    private fun execute(scope: CoroutineScope, continuation: Continuation<Unit>): Any? {
        // Each invoke runs a fresh copy from label 0, so this instance's label is not reused.
        return (create(scope, continuation) as TerminalFlowStreamTask).invokeSuspend(Result.success(Unit))
    }

    /**
     * The scope value is ignored; the copy shares only requireStream and flow with this instance.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val task = TerminalFlowStreamTask(
            requireStream,
            flow,
            completion as Continuation<in TerminalFlowStreamTask>
        )
        return task as Continuation<Unit>
    }

    companion object {
        private var nameBytes: ByteArray? = byteArrayOf()
        /**
         * key0 and key2 are mixed into the shifted halves of each round, while key1 and key3 are
         * passed as the last argument of the reflective round function.
         */
        private var key1: Char = '\u7872'
        private var key0: Char = '\u132e'
        private var key2: Char = '\u6d8f'
        private var key3: Char = '\u3c48'

        /**
         * Deciphers [encoded] with a TEA-like block cipher; the round function and the
         * cursor step are resolved reflectively through [ReflectionCache].
         */
        private fun decodeString(encoded: String?, length: Int, out: Array<Any?>) {
            // A null input throws at the !! here. Characters are read in pairs, so the input
            // length is expected to be even.
            val input = encoded!!.toCharArray()
            // The cursor only moves through the reflective call at the end of each block, not
            // within this loop.
            val cursor = DecodeCursor()
            val decoded = CharArray(input.size)
            cursor.index = 0
            val block = CharArray(2)

            while (cursor.index < input.size) {
                var position = cursor.index
                block[0] = input[position]
                position++
                block[1] = input[position]

                // The sum starts at 58224 for every block and drops by 40503 after each of the 16
                // rounds: 58224, then 17721, then -22782, and so on.
                var sum = 58224
                var round = 0
                while (round < 16) {
                    val right = block[1]
                    val left = block[0]
                    // Only the low 16 bits of key0 xor the 64-bit constant survive the toChar
                    // conversion.
                    val mixedLeft = (left.code + sum) xor
                        ((left.code shl 4) + (key0.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftedLeft = left.code ushr 5
                    val methods: MutableMap<Any?, Any?>
                    // The new right half comes from a static method taking four ints (right,
                    // mixedLeft, shiftedLeft, key1) and returning a Char.
                    val newRight: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key1.code
                        args[2] = shiftedLeft
                        args[1] = mixedLeft
                        args[0] = right.code
                        methods = ReflectionCache.methods
                        // The method is looked up once and cached in ReflectionCache.methods under
                        // a fixed key, and later rounds and blocks reuse it.
                        var method = methods[278554171]
                        if (method == null) {
                            val owner = ReflectionCache.loadClass(
                                43 - (ViewConfiguration.getWindowTouchSlop() shr 8),
                                ((ViewConfiguration.getScrollDefaultDelay() shr 16) + 52893).toChar(),
                                Color.argb(0, 0, 0, 0) + 339
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            methods[278554171] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        // The cause is unwrapped so that an exception thrown inside the invoked
                        // method surfaces as itself; a throwable with no cause is rethrown
                        // unchanged.
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    block[1] = newRight

                    val currentLeft = block[0]
                    val mixedRight = (newRight.code + sum) xor
                        ((newRight.code shl 4) + (key2.code.toLong() xor 0x8c7f1b8cf2d29489uL.toLong()).toInt().toChar().code)
                    val shiftedRight = newRight.code ushr 5
                    val newLeft: Char = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = key3.code
                        args[2] = shiftedRight
                        args[1] = mixedRight
                        args[0] = currentLeft.code
                        // The cache key is the same as in the first half-round, so the lookup
                        // below runs only when the entry is absent; methods is the map fetched in
                        // the first half-round.
                        var method = methods[278554171]
                        if (method == null) {
                            val classId = (ViewConfiguration.getKeyRepeatTimeout() shr 16) + 43
                            val classHint = (52893 - TextUtils.getCapsMode("", 0, 0)).toChar()
                            val packedPosition = ExpandableListView.getPackedPositionForChild(0, 0)
                            val owner = ReflectionCache.loadClass(
                                classId,
                                classHint,
                                338 - (if (packedPosition < 0L) -1 else if (packedPosition == 0L) 0 else 1)
                            ) as Class<*>
                            val intType = Int::class.javaPrimitiveType
                            method = owner.getMethod("", intType, intType, intType, intType)
                            methods[278554171] = method
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (e: Throwable) {
                        val cause = e.cause
                        if (cause != null) {
                            throw cause
                        }
                        throw e
                    }
                    block[0] = newLeft
                    // The sum is updated only after both halves of the round have used it.
                    sum -= 40503
                    round++
                }

                val index = cursor.index
                // The block is written at the cursor's index before the cursor advances, so index
                // still points at the start of this block.
                decoded[index] = block[0]
                decoded[index + 1] = block[1]

                // Advances the cursor to the next block.
                try {
                    // The cursor is passed as both arguments of the advancing method.
                    val args = arrayOfNulls<Any>(2)
                    args[1] = cursor
                    args[0] = cursor
                    val methods: MutableMap<Any?, Any?> = ReflectionCache.methods
                    var method = methods[575768547]
                    if (method == null) {
                        val owner = ReflectionCache.loadClass(
                            android.os.Process.getGidForName("") + 40,
                            Color.green(0).toChar(),
                            (ViewConfiguration.getMaximumDrawingCacheSize() shr 24) + 1740
                        ) as Class<*>
                        val nameOut = arrayOfNulls<Any>(1)
                        // With count 0, decodeBytes returns after emitting one byte, so nameBytes
                        // is never read for this name.
                        decodeBytes(0, 0, 0, nameOut)
                        method = owner.getMethod(nameOut[0] as String, Any::class.java, Any::class.java)
                        methods[575768547] = method
                    }
                    (method as Method).invoke(null, *args)
                } catch (e: Throwable) {
                    val cause = e.cause
                    if (cause != null) {
                        throw cause
                    }
                    throw e
                }
            }
            // length can trim the decoded characters; a length larger than their count makes this
            // constructor throw.
            out[0] = String(decoded, 0, length)
        }

        /** Builds a string whose characters are the running sums over [nameBytes]. */
        private fun decodeBytes(count: Short, offset: Byte, base: Int, out: Array<Any?>) {
            // The first byte is 110 minus four times base; output has count * 4 + 1 bytes, and
            // table reads start at offset * 4 + 4.
            var value = 110 - base * 4
            val table = nameBytes
            var position = offset * 4 + 4
            val size = count * 4 + 1
            val bytes = ByteArray(size)
            val last = size - 1
            var index: Int
            // With no table, the first value is raised by the start position and the read position
            // moves one further.
            if (table == null) {
                index = 0
                value = position + value
                position++
            } else {
                index = 0
            }
            // Each pass emits the current value, truncated to a byte, and then adds the next table
            // entry. For example, count 1 emits five bytes: the start value followed by four
            // running sums.
            while (true) {
                bytes[index] = value.toByte()
                if (index == last) {
                    // ISO-8859-1 maps each byte to the character with the same unsigned code.
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                val step = table!![position]
                index++
                position++
                value += step
            }
        }
    }
}
