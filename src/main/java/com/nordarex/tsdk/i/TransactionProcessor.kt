/*
 * Runs one card-payment transaction from request to stored record. process logs the request, ends
 * the session for a NONE kind or when the kernel-selection check returns true, and otherwise saves
 * the selection and a CardReadFlow, which read and runFlow later unwrap with !!. read validates
 * and checks capabilities, then starts runFlow on the caller's continuation through dispatch and
 * startFlow; runFlow reads the card and picks an application, and completeFlow stores a built
 * record. When the registry's TagSource yields no TLV, completeFlow also creates a pending task
 * that a launched coroutine awaits, and finishSession and clearPendingTask handle that task later.
 * The companion holds parity counters shared by all instances and the decoding helpers that
 * produce the labels passed to Trace and EventLog.
 */
package com.nordarex.tsdk.i

import android.graphics.Color
import android.graphics.PointF
import android.os.Process
import android.os.SystemClock
import android.text.AndroidCharacter
import android.text.TextUtils
import android.util.TypedValue
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.ExpandableListView

import java.lang.reflect.Method

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.jvm.functions.Function1

/**
 * Two CardDataRecorder instances are injected: cardDataRecorder records card data directly in
 * completeFlow, while pendingDataRecorder is only handed to PendingTaskFactory. messageCallback
 * receives the error messages built in showError, and uiCallback receives exceptions from the
 * pending task that isHandled does not accept.
 */
class TransactionProcessor(
    private val scope: CoroutineScope,
    private val store: TransactionStore,
    private val session: TerminalSessionState,
    private val cardDataRecorder: CardDataRecorder,
    private val readerConfiguration: ReaderConfiguration,
    private val displayService: DisplayService,
    private val notificationService: NotificationService,
    private val pendingDataRecorder: CardDataRecorder,
    private val hostService: HostService,
    private val auditService: AuditService,
    private val pinPadService: PinPadService,
    private val timerService: TimerService,
    private val messageCallback: Function1<UiMessage, Unit>,
    private val uiCallback: Function1<Exception, Unit>
) {
    /**
     * Both are null until process gets past its early returns; read, runFlow and completeFlow
     * unwrap them with !!, so calling read or startRead before a successful process throws
     * NullPointerException.
     */
    private var cardReader: CardReadFlow? = null
    private var selection: KernelSelection? = null
    /**
     * Set only in completeFlow's no-TLV path and cleared by clearPendingTask; awaitPendingTask and
     * finishSession read it through their own checks.
     */
    private var pendingTask: PendingTask<TaskOutcome>? = null

    /**
     * Stores the task reference; the two counter writes only move stateCounter, which stays in
     * 0..127 because each write is taken modulo 128.
     */
    private fun assignPendingTask(task: PendingTask<TaskOutcome>?) {
        val flag = stateFlag
        stateCounter = (flag + 25) % 128
        pendingTask = task
        stateCounter = (flag + 125) % 128
    }

    /**
     * Returns the task only when stateCounter is even: then counter+67 and counter+77 are both
     * odd. For example, with stateCounter 0, step is 67 and counter becomes 77, so the task is
     * returned. An odd stateCounter throws NullPointerException from one branch or the other.
     */
    fun currentPendingTask(): PendingTask<TaskOutcome>? {
        var counter = stateCounter
        val step = counter + 67
        stateFlag = step % 128
        if (step % 2 != 0) {
            val task = pendingTask
            counter += 77
            stateFlag = counter % 128
            if (counter % 2 != 0) {
                return task
            }
            throw NullPointerException()
        }
        throw NullPointerException()
    }

    /**
     * Entry point for one transaction. It returns early for a NONE kind or when the selection
     * check holds, and otherwise always ends by reading on ReadChannel.PRIMARY with no message.
     */
    suspend fun process(
        registry: ServiceRegistry,
        context: PaymentContext,
        request: TransactionRequest,
        capabilities: ReaderCapabilities
    ) {
        // The log entry carries the request kind, run through LogFieldFactory.dispatch, and the
        // raw amount value, and is recorded as event 10001 before any branching, so even NONE
        // requests are logged.
        val fields = arrayOf<LogField>(
            LogFieldFactory.dispatch(
                arrayOf<Any?>(request.kind()), 1325015029, -1325015029,
                System.currentTimeMillis().toInt()
            ) as LogField,
            ValueLogField.of(request.amount().value())
        )
        EventLog.record(10001, LogFieldGroup(fields))
        // A NONE kind skips kernel selection entirely: the session, a fresh SessionEndRequest and
        // the store go to TerminalSessionState.dispatch, and neither selection nor cardReader is
        // set.
        if (request.kind() == TransactionKind.NONE) {
            TerminalSessionState.dispatch(
                arrayOf<Any?>(session, SessionEndRequest(), store), -1165835217, 1165835217,
                System.identityHashCode(session)
            )
            stateFlag = (stateCounter + 45) % 128
            return
        }
        // The selector is built from the reader configuration, and the resulting KernelSelection
        // is computed from it and the request.
        val selector = KernelSelector(readerConfiguration)
        val newSelection = KernelSelector.dispatch(
            arrayOf<Any?>(selector, request), -1818944482, 1818944485,
            System.identityHashCode(selector)
        ) as KernelSelection
        // A true result from this check ends the session through session.terminate and returns,
        // leaving cardReader and selection untouched from any earlier transaction.
        if (KernelSelection.dispatch(
                arrayOf<Any?>(newSelection), -1073123231, 1073123233,
                System.identityHashCode(newSelection)
            ) as Boolean
        ) {
            session.terminate(SessionEndRequest(), store)
            return
        }
        // These two assignments must come before the read below, because read unwraps both fields
        // with !! and runFlow uses them again.
        selection = newSelection
        cardReader = CardReadFlow(capabilities, store, session, readerConfiguration)
        readWithoutMessage(this, registry, ReadChannel.PRIMARY, context, request, capabilities)
    }

    /**
     * Logs event 10002, validates the reader state, checks capabilities and then suspends until
     * runFlow finishes on the chosen channel. Only PRIMARY and SECONDARY are accepted; any other
     * channel throws ProcessingException(3017) after the validation and capability checks have
     * already run.
     */
    suspend fun read(
        registry: ServiceRegistry,
        channel: ReadChannel,
        context: PaymentContext,
        request: TransactionRequest,
        capabilities: ReaderCapabilities,
        message: UiMessage?
    ) {
        stateCounter = (stateFlag + 7) % 128
        EventLog.record(
            10002,
            LogFieldFactory.dispatch(
                arrayOf<Any?>(channel), 1325015029, -1325015029,
                System.currentTimeMillis().toInt()
            ) as LogField
        )
        val scopeValue = ValidationScope.TRANSACTION
        // Precondition: process must have set both fields first, or these unwraps throw
        // NullPointerException.
        val reader = cardReader!!
        val currentSelection = selection!!
        // Validation uses the TRANSACTION scope together with the session, the reader, the
        // selection and the optional UI message, and only the error part of the ValidationResult
        // is used.
        val error = (ReaderValidator.dispatch(
            arrayOf<Any?>(scopeValue, session, reader, currentSelection, message), 1940489521, -1940489521,
            System.currentTimeMillis().toInt()
        ) as ValidationResult).error()
        // When stateCounter is odd, step is even, so the error is shown and NullPointerException
        // follows. When stateCounter is even, the error is shown and execution continues to the
        // capability check, so a validation error by itself does not stop the read.
        if (error != null) {
            val step = stateCounter + 13
            stateFlag = step % 128
            if (step % 2 == 0) {
                showError(error)
                throw NullPointerException()
            }
            showError(error)
        }
        // Unsupported capabilities end the session through terminateUnsupported rather than
        // terminate, and no card read is started.
        if (!capabilities.isSupported()) {
            session.terminateUnsupported(SessionEndRequest(), store)
            return
        }
        when (channel) {
            ReadChannel.PRIMARY, ReadChannel.SECONDARY -> {
                // The lambda returns whatever startFlow returns: either COROUTINE_SUSPENDED, when
                // runFlow suspends and will later resume this continuation, or runFlow's completed
                // result, which ends the suspension at once.
                suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
                    dispatch(
                        arrayOf<Any?>(this, registry, channel, context, request, capabilities, continuation),
                        1877273818, -1877273816, System.identityHashCode(this)
                    )
                }
            }
            else -> throw ProcessingException(3017)
        }
    }

    /**
     * Reads the card on the given channel, then resolves the application and hands over to
     * completeFlow. Any CardReadException stops the flow after logging; only CardRemovedException
     * also ends the session. A read failure of another kind returns without ending the session.
     */
    private suspend fun runFlow(
        registry: ServiceRegistry,
        channel: ReadChannel,
        context: PaymentContext,
        request: TransactionRequest,
        capabilities: ReaderCapabilities
    ) {
        EventLog.record(
            10003,
            LogFieldFactory.dispatch(
                arrayOf<Any?>(channel), 1325015029, -1325015029,
                System.currentTimeMillis().toInt()
            ) as LogField
        )
        // The start label's offset depends on the sign of the elapsed-realtime clock, and the
        // decoded string is interned before it goes to Trace.mark.
        val elapsedNanos = SystemClock.elapsedRealtimeNanos()
        val startOffset = (if (elapsedNanos < 0L) -1 else if (elapsedNanos == 0L) 0 else 1) + 126
        val startLabel = arrayOfNulls<Any>(1)
        decodeChars(null, "", null, startOffset, startLabel)
        Trace.mark((startLabel[0] as String).intern())
        var result: CardReadResult?
        try {
            // The TLV from the registry's TagSource may be null and is passed to CardReadFlow.read
            // as is.
            val reader = cardReader!!
            val tagSource = registry.find(TagSource::class) as TagSource
            val tlv = TagSource.dispatch(
                arrayOf<Any?>(tagSource), -1779217246, 1779217250,
                System.identityHashCode(tagSource)
            ) as Tlv?
            val currentSelection = selection!!
            result = CardReadFlow.read(reader, channel, request, tlv, currentSelection)
        } catch (e: CardReadException) {
            // Event 10017 records the exception itself, and a second decoded label is sent through
            // EventLog.dispatch.
            EventLog.record(10017, null, e)
            val length = PointF.length(0.0f, 0.0f)
            val failureOffset = 28 - (if (length > 0.0f) 1 else if (length == 0.0f) 0 else -1)
            val failureLabel = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), failureOffset, failureLabel)
            EventLog.dispatch(
                arrayOf<Any?>((failureLabel[0] as String).intern()), 2130773188, -2130773187,
                System.currentTimeMillis().toInt()
            )
            // Only card removal ends the session here; other read failures leave it open for the
            // caller.
            if (e is CardRemovedException) {
                session.terminate(SessionEndRequest(), store)
            }
            // A null result makes the flow return right after the end trace label, so the end
            // label is marked on both success and failure.
            result = null
        }
        val endOffset = 126 - TextUtils.indexOf("", '0', 0)
        val endLabel = arrayOfNulls<Any>(1)
        decodeChars(null, "", null, endOffset, endLabel)
        Trace.mark((endLabel[0] as String).intern())
        if (result == null) {
            return
        }
        val currentSelection = selection!!
        // Application selection combines the stored selection with the read's primary data,
        // secondary data and status; a null result means no application matched.
        val application = KernelSelection.dispatch(
            arrayOf<Any?>(
                currentSelection, result.details().primaryData(), result.details().secondaryData(),
                result.status()
            ), 594152967, -594152964, System.identityHashCode(currentSelection)
        ) as SelectedApplication?
        if (application == null) {
            // No matching application logs event 10018 and ends the session, and completeFlow is
            // not reached.
            EventLog.record(10018)
            session.terminate(SessionEndRequest(), store)
            stateCounter = (stateFlag + 65) % 128
            return
        }
        completeFlow(registry, context, request, capabilities, result, application)
    }

    /**
     * Runs synchronously even though its caller suspends: it records the outcome and launches the
     * follow-up coroutine without waiting for it, then returns.
     */
    private fun completeFlow(
        registry: ServiceRegistry,
        context: PaymentContext,
        request: TransactionRequest,
        capabilities: ReaderCapabilities,
        result: CardReadResult,
        application: SelectedApplication
    ) {
        // The main body runs only when stateCounter is even (step odd). An odd counter only
        // queries the TagSource and throws NullPointerException.
        val step = stateCounter + 1
        stateFlag = step % 128
        if (step % 2 != 0) {
            val tagSource = registry.find(TagSource::class) as TagSource
            val hasTlv: Boolean
            // hasTlv is computed from a fresh TagSource query rather than the value runFlow used,
            // and it is captured by the coroutine launched below.
            if (TagSource.dispatch(
                    arrayOf<Any?>(tagSource), -1779217246, 1779217250,
                    System.identityHashCode(tagSource)
                ) as Tlv? == null
            ) {
                stateCounter = (stateFlag + 43) % 128
                hasTlv = false
            } else {
                stateCounter = (stateFlag + 109) % 128
                hasTlv = true
            }
            EventLog.record(
                10004,
                BooleanLogField.dispatch(
                    arrayOf<Any?>(hasTlv), -1136085814, 1136085814,
                    System.currentTimeMillis().toInt()
                ) as LogField
            )
            // Without a TLV, the card data is recorded and a pending task is built from the store,
            // the registry, the request data, every service, the read result and the selected
            // application. With a TLV, no task is created and the launched coroutine does nothing.
            if (!hasTlv) {
                stateFlag = (stateCounter + 53) % 128
                cardDataRecorder.record(
                    result.details().primaryData(), result.status(),
                    result.details().secondaryData()
                )
                // The factory result may be null; if so, the later awaitPendingTask throws
                // ProcessingException(3034), and that exception reaches isHandled like any other
                // failure.
                assignPendingTask(
                    PendingTaskFactory.dispatch(
                        arrayOf<Any?>(
                            store, registry, context, request, capabilities, displayService,
                            notificationService, pendingDataRecorder, hostService, auditService, pinPadService,
                            result, application, timerService
                        ), -581655317, 581655317, System.currentTimeMillis().toInt()
                    ) as PendingTask<TaskOutcome>?
                )
            }
            // The record is built and stored after the pending task is assigned, so a
            // MissingDataException or NoSuchElementException from buildRecord leaves the task set
            // but never launches the coroutine that awaits it.
            val record = buildRecord(result, request, application)
            TransactionStore.dispatch(
                arrayOf<Any?>(store, record), -897365046, 897365046,
                System.identityHashCode(store)
            )
            // Fire-and-forget in the injected scope: completeFlow does not wait for the pending
            // task, and its failures surface only through session.terminate or uiCallback.
            scope.launch {
                if (!hasTlv) {
                    try {
                        awaitPendingTask()
                    } catch (e: Exception) {
                        // Exceptions that isHandled accepts end the session quietly; all others go
                        // to uiCallback and leave the session as it is.
                        if (isHandled(e)) {
                            session.terminate(SessionEndRequest(), store)
                        } else {
                            uiCallback.invoke(e)
                        }
                    }
                }
            }
            // The final trace label and event 10019 mark a completed flow, even though the pending
            // task may still be running.
            val doneOffset = TextUtils.indexOf("", "", 0, 0) + 127
            val doneLabel = arrayOfNulls<Any>(1)
            decodeChars(null, "", null, doneOffset, doneLabel)
            Trace.mark((doneLabel[0] as String).intern())
            EventLog.record(10019)
            return
        }
        val tagSource = registry.find(TagSource::class) as TagSource
        TagSource.dispatch(
            arrayOf<Any?>(tagSource), -1779217246, 1779217250,
            System.identityHashCode(tagSource)
        ) as Tlv?
        throw NullPointerException()
    }

    /**
     * Sends an ERROR UiMessage that carries the error to messageCallback, then returns only when
     * stateCounter is even; an odd counter throws NullPointerException after the message has been
     * sent.
     */
    private fun showError(error: TransactionError) {
        messageCallback.invoke(UiMessage(UiMessageType.ERROR, exception = error))
        val step = stateCounter + 27
        stateFlag = step % 128
        if (step % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Ends the session only when there is no pending task or the task reports done. A task that is
     * still running keeps the session open and produces a decoded log message instead.
     */
    fun finishSession() {
        var counter = stateCounter
        val step = counter + 109
        stateFlag = step % 128
        // Runs only for an even stateCounter; an odd one throws NullPointerException before the
        // task is inspected.
        if (step % 2 != 0) {
            val task = pendingTask
            val notDone: Boolean
            if (task != null) {
                counter += 63
                stateFlag = counter % 128
                // With an even stateCounter, counter+63 is odd, so this branch is skipped and
                // notDone reflects the task's state.
                if (counter % 2 == 0) {
                    task.isDone()
                    throw ArithmeticException("/ by zero")
                } else {
                    notDone = !task.isDone()
                }
            } else {
                notDone = false
            }
            if (!notDone) {
                TerminalSessionState.dispatch(
                    arrayOf<Any?>(session, SessionEndRequest(), store), -1165835217, 1165835217,
                    System.identityHashCode(session)
                )
                return
            }
            // Reached only while the task is still running: the session is left as it is and a
            // decoded message goes to EventLog.dispatch.
            val messageOffset = -16777089 - Color.rgb(0, 0, 0)
            val message = arrayOfNulls<Any>(1)
            decodeChars(null, "", null, messageOffset, message)
            EventLog.dispatch(
                arrayOf<Any?>((message[0] as String).intern()), 222530559, -222530559,
                System.currentTimeMillis().toInt()
            )
            stateCounter = (stateFlag + 3) % 128
            return
        }
        throw NullPointerException()
    }

    /**
     * Drops the task reference before the parity check, so the reference is cleared even when the
     * method then throws. Nothing here calls into the task. With stateFlag odd, next is even,
     * after is odd, and the method returns normally.
     */
    fun clearPendingTask() {
        val step = stateFlag + 1
        val next = step % 128
        stateCounter = next
        pendingTask = null
        val after = next + 45
        stateFlag = after % 128
        if (after % 2 != 0) {
            return
        }
        throw NullPointerException()
    }

    /**
     * Suspends until the pending task finishes with the session. A missing task throws
     * ProcessingException(3034), and currentPendingTask can itself throw when stateCounter is odd.
     */
    suspend fun awaitPendingTask() {
        val task = currentPendingTask()
        if (task == null) {
            throw ProcessingException(3034)
        }
        task.finish(session)
    }

    /**
     * Starts runFlow directly on the caller's continuation, with the same dispatch call that read
     * uses but without its logging, validation and capability checks. cardReader and selection
     * must already be set.
     */
    suspend fun startRead(
        registry: ServiceRegistry,
        channel: ReadChannel,
        context: PaymentContext,
        request: TransactionRequest,
        capabilities: ReaderCapabilities
    ) {
        suspendCoroutineUninterceptedOrReturn<Unit> { continuation ->
            dispatch(
                arrayOf<Any?>(this, registry, channel, context, request, capabilities, continuation),
                1877273818, -1877273816, System.identityHashCode(this)
            )
        }
    }

    companion object {
        /**
         * Set to an empty array with offset 90 by initTables; decodeName reads cipherBytes only
         * when it is asked for more than one byte.
         */
        private var cipherBytes: ByteArray? = null
        private var cipherOffset: Int = 0
        // stateCounter and stateFlag drive the parity checks used throughout this class.
        private var opIndexA: Int = 0
        private var opIndexB: Int = 1
        /**
         * Every write to these two counters is taken modulo 128 from non-negative values, so both
         * stay within 0..127.
         */
        private var stateCounter: Int = 0
        private var stateFlag: Int = 1
        /**
         * These flags select which input decodeChars uses: with both true, as initialised, it
         * decodes the bytes of the encoded argument.
         */
        private var stateToggle: Boolean = true
        private var stateToggle2: Boolean = true
        /**
         * Passed through a reflected int-to-int call in decodeChars to get the key that is
         * subtracted from, or added to, each decoded char.
         */
        private var stateSeed: Int = 1517327184
        /**
         * Both tables start as empty arrays and are mapped element by element through reflected
         * calls before each decode.
         */
        private var charTable: CharArray? = charArrayOf()
        private var intTable: IntArray? = intArrayOf()

        init {
            initTables()
        }

        // Routes to one of the outlined bodies by the selector arguments.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // The selector mixes first and second with AND, OR and NOT terms; third takes part in
            // the expression, and the callers here pass a hash or a clock value for it.
            val notSecond = second.inv()
            val selector = first * -501 + second * 503 + ((second or first).inv() or (notSecond or third).inv()) * -502 +
                (third.inv() or notSecond or first).inv() * -502 + ((first.inv() or third).inv() or notSecond) * 502
            val result: Any?
            if (selector != 1) {
                // Selector 1 returns the processor's session, selector 2 starts runFlow through
                // startFlow, and every other value goes to checkHandled. read and startRead rely
                // on the startFlow result, and isHandled relies on the Boolean from checkHandled.
                result = if (selector != 2) checkHandled(args) else startFlow(args)
            } else {
                val processor = args[0] as TransactionProcessor
                val flag = stateFlag
                stateCounter = (flag + 109) % 128
                result = processor.session
                stateCounter = (flag + 33) % 128
            }
            return result
        }

        /**
         * Unpacks the seven arguments in the order read and startRead pack them, ending with the
         * caller's continuation, and runs runFlow with it.
         */
        private fun startFlow(args: Array<Any?>): Any? {
            val processor = args[0] as TransactionProcessor
            val registry = args[1] as ServiceRegistry
            val channel = args[2] as ReadChannel
            val context = args[3] as PaymentContext
            val request = args[4] as TransactionRequest
            val capabilities = args[5] as ReaderCapabilities
            val continuation = args[6] as Continuation<Unit>
            stateFlag = (stateCounter + 3) % 128
            val flow: suspend () -> Unit = {
                processor.runFlow(registry, channel, context, request, capabilities)
            }
            // startCoroutineUninterceptedOrReturn runs the lambda on the current thread without a
            // dispatcher, until it first suspends, and resumes the given continuation when runFlow
            // completes.
            return flow.startCoroutineUninterceptedOrReturn(continuation)
        }

        /**
         * Both branches call read with a null message. With stateFlag odd, step is even, and the
         * call returns normally; with stateFlag even, NullPointerException is thrown after read
         * has finished.
         */
        private suspend fun readWithoutMessage(
            processor: TransactionProcessor,
            registry: ServiceRegistry,
            channel: ReadChannel,
            context: PaymentContext,
            request: TransactionRequest,
            capabilities: ReaderCapabilities
        ) {
            val step = stateFlag + 89
            stateCounter = step % 128
            if (step % 2 == 0) {
                processor.read(registry, channel, context, request, capabilities, null)
                stateCounter = (stateFlag + 119) % 128
                return
            }
            processor.read(registry, channel, context, request, capabilities, null)
            throw NullPointerException()
        }

        /**
         * Returns whether the exception is a HandledException, subject to the parity checks. With
         * stateCounter 0, step is 109 (odd), so a non-handled exception returns false; a handled
         * one gives next 109+55=164, sets stateCounter to 36 and, since 164 is even, returns true.
         * An even step throws ArithmeticException.
         */
        private fun checkHandled(args: Array<Any?>): Any {
            val e = args[0] as Exception
            val step = stateCounter + 109
            var next = step % 128
            stateFlag = next
            val handled = e is HandledException
            if (step % 2 != 0) {
                if (!handled) {
                    return false
                }
            } else {
                throw ArithmeticException("/ by zero")
            }
            next += 55
            stateCounter = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return true
        }

        /**
         * Goes through dispatch with the exception as the only argument, and the result is cast
         * straight to Boolean.
         */
        private fun isHandled(e: Exception): Boolean {
            return dispatch(arrayOf<Any?>(e), 7347004, -7347004, System.currentTimeMillis().toInt()) as Boolean
        }

        /**
         * Assembles the stored TLV record in a fixed order: card data, request data, optional
         * extra TLV, then the application's additional TLV under a TagNames tag. It then finds a
         * template in the builder and copies the value of the first child carrying the default
         * tag, under another TagNames tag, followed by the card-details TLV.
         */
        private fun buildRecord(
            result: CardReadResult,
            request: TransactionRequest,
            application: SelectedApplication
        ): TransactionRecord {
            val builder = TlvBuilder()
            val cardData = result.cardData()
            val cardTlv = CardData.dispatch(
                arrayOf<Any?>(cardData), 355238198, -355238197,
                System.identityHashCode(cardData)
            ) as Tlv?
            if (cardTlv == null) {
                // Card data without a TLV stops the record with MissingDataException(9) before
                // anything is added to the builder.
                throw MissingDataException(9)
            }
            TlvBuilder.dispatch(
                arrayOf<Any?>(builder, cardTlv), -1174384836, 1174384837,
                System.identityHashCode(builder)
            ) as Boolean
            // The request's TLV data is added unconditionally, and this call's result is not cast
            // or checked.
            TlvBuilder.dispatch(
                arrayOf<Any?>(builder, request.tlvData()), 330440596, -330440594,
                System.identityHashCode(builder)
            )
            val extraTlv = result.details().extraTlv()
            if (extraTlv != null) {
                TlvBuilder.dispatch(
                    arrayOf<Any?>(builder, extraTlv), -1174384836, 1174384837,
                    System.identityHashCode(builder)
                ) as Boolean
                stateCounter = (stateFlag + 99) % 128
            }
            // The additional value is cloned before it goes into the builder, so the builder does
            // not hold the same value object as the application.
            val additionalTlv = application.additionalTlv()
            if (additionalTlv != null) {
                val definition = TagNames.dispatch(
                    arrayOf<Any?>(), -306291792, 306291845,
                    System.currentTimeMillis().toInt()
                ) as TagDefinition
                TlvBuilder.dispatch(
                    arrayOf<Any?>(
                        builder,
                        Tlv.create(
                            TagDefinition.dispatch(
                                arrayOf<Any?>(definition), -523876338, 523876338,
                                System.identityHashCode(definition)
                            ) as String,
                            additionalTlv.value().clone()
                        )
                    ), -1174384836, 1174384837, System.identityHashCode(builder)
                ) as Boolean
                stateCounter = (stateFlag + 73) % 128
            }
            val templateDefinition = TagNames.dispatch(
                arrayOf<Any?>(), 619510704, -619510353,
                System.currentTimeMillis().toInt()
            ) as TagDefinition
            // The template is looked up in the builder after everything above has been added, so
            // it may come from any of those TLVs; if none carries the template tag, the !! throws
            // NullPointerException.
            val template = builder.find(
                TagDefinition.dispatch(
                    arrayOf<Any?>(templateDefinition), -523876338, 523876338,
                    System.identityHashCode(templateDefinition)
                ) as String
            )!!
            // Only the first child whose tag hex equals the default tag name is used, and the
            // method returns as soon as it is handled. Children with other tags are skipped.
            val iterator = (template.children() as Iterable<*>).iterator()
            while (iterator.hasNext()) {
                val step = stateCounter + 29
                stateFlag = step % 128
                if (step % 2 != 0) {
                    // This branch runs for an even stateCounter; an odd one consumes one child,
                    // compares its tag without using the result, and throws NullPointerException.
                    val entry = iterator.next() as Tlv
                    val tagName = entry.tag().hex()
                    val definition = TagNames.defaultTag()
                    if (tagName != TagDefinition.dispatch(
                            arrayOf<Any?>(definition), -523876338, 523876338,
                            System.identityHashCode(definition)
                        ) as String
                    ) {
                        continue
                    }
                    val value = entry.value()
                    val valueDefinition = TagNames.dispatch(
                        arrayOf<Any?>(), -1230585466, 1230585788,
                        System.currentTimeMillis().toInt()
                    ) as TagDefinition
                    // The matched child's value is re-added under the tag from this TagNames
                    // definition, and the card-details TLV is appended after it.
                    TlvBuilder.dispatch(
                        arrayOf<Any?>(
                            builder,
                            Tlv.create(
                                TagDefinition.dispatch(
                                    arrayOf<Any?>(valueDefinition), -523876338, 523876338,
                                    System.identityHashCode(valueDefinition)
                                ) as String,
                                value
                            )
                        ), -1174384836, 1174384837, System.identityHashCode(builder)
                    ) as Boolean
                    val details = result.details()
                    TlvBuilder.dispatch(
                        arrayOf<Any?>(
                            builder,
                            CardDetails.dispatch(
                                arrayOf<Any?>(details), 238580372, -238580371,
                                System.identityHashCode(details)
                            ) as Tlv
                        ), -1174384836, 1174384837, System.identityHashCode(builder)
                    ) as Boolean
                    val kind = request.kind()
                    // The record pairs the request kind with the builder itself, so it holds every
                    // TLV added above.
                    return TransactionRecord(kind, builder)
                }
                val tagName = (iterator.next() as Tlv).tag().hex()
                val definition = TagNames.defaultTag()
                tagName == TagDefinition.dispatch(
                    arrayOf<Any?>(definition), -523876338, 523876338,
                    System.identityHashCode(definition)
                ) as String
                throw NullPointerException()
            }
            // Reached only when the template has no child with the default tag; the exception
            // message is a decoded, interned label.
            val missingOffset = (ViewConfiguration.getDoubleTapTimeout() shr 16) + 54
            val missingLabel = arrayOfNulls<Any>(1)
            decodeInts(intArrayOf(), missingOffset, missingLabel)
            throw NoSuchElementException((missingLabel[0] as String).intern())
        }

        /**
         * Decodes an int array into a string of the given length by running each pair of ints
         * through a 16-round Feistel network. The round keys come from intTable, mapped through a
         * reflected call, and every helper method is found by reflection once and then kept in
         * DecoderRuntime.methodCache.
         */
        private fun decodeInts(data: IntArray, length: Int, out: Array<Any?>) {
            val state = CipherState()
            val block = CharArray(4)
            val result = CharArray(data.size * 2)
            // intTable must be non-null: if it is null, keys stays null and the !! below throws.
            var keys = intTable
            if (keys != null) {
                val size = keys.size
                val decoded = IntArray(size)
                var index = 0
                while (index < size) {
                    opIndexB = (opIndexA + 111) % 128
                    val key = keys[index]
                    // The method is found once per cache key: its class comes from
                    // DecoderRuntime.loadClass with three computed arguments, and its name comes
                    // from decodeName, before it is put into the cache.
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = DecoderRuntime.methodCache
                        var method = cache.get(2088758631)
                        if (method == null) {
                            val classIndex = TextUtils.getOffsetBefore("", 0) + 34
                            val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val target = DecoderRuntime.loadClass(
                                classIndex,
                                (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1).toChar(),
                                1195 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x12, name)
                            method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        // Reflection wraps exceptions in InvocationTargetException, so the cause
                        // is rethrown when present, and the caller sees the helper's own
                        // exception.
                        throw t.cause ?: t
                    }
                    decoded[index] = value
                    index++
                    opIndexA = (opIndexB + 85) % 128
                }
                keys = decoded
            }
            // The round-key count comes from the decoded intTable; the rounds below read indices 0
            // through 17, so at least 18 entries are needed.
            val size = keys!!.size
            val roundKeys = IntArray(size)
            var table = intTable
            if (table != null) {
                val tableSize = table.size
                val decoded = IntArray(tableSize)
                var index = 0
                while (index < tableSize) {
                    val key = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(key)
                        val cache = DecoderRuntime.methodCache
                        var method = cache.get(2088758631)
                        if (method == null) {
                            val target = DecoderRuntime.loadClass(
                                (ViewConfiguration.getMaximumFlingVelocity() shr 16) + 34,
                                Color.green(0).toChar(),
                                1194 - (ViewConfiguration.getEdgeSlop() shr 16)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x12, name)
                            method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(2088758631, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    decoded[index] = value
                    index++
                }
                opIndexB = (opIndexA + 31) % 128
                table = decoded
            }
            // The copy is taken from the second decoded pass over intTable, not from keys; both
            // passes have the same size.
            System.arraycopy(table, 0, roundKeys, 0, size)
            state.index = 0
            // Nothing local advances state.index. The loop relies on the reflected call at the end
            // of each block, which receives state, to move it, and it ends only once state.index
            // reaches data.size.
            while (true) {
                var position = state.index
                if (position >= data.size) {
                    break
                }
                opIndexB = (opIndexA + 123) % 128
                val word = data[position]
                // Each int is split into its high and low 16-bit chars and rebuilt as (high shl
                // 16) + low. For example, 0x00010002 gives high 1 and low 2, and left becomes
                // 0x00010002 again. The second int of the pair becomes right in the same way.
                block[0] = (word shr 16).toChar()
                val high = block[0]
                block[1] = word.toChar()
                val low = block[1]
                block[2] = (data[position + 1] shr 16).toChar()
                val nextHigh = block[2]
                position++
                block[3] = data[position].toChar()
                val nextLow = block[3]
                state.left = (high.code shl 16) + low.code
                state.right = (nextHigh.code shl 16) + nextLow.code
                CipherState.swapKeys(roundKeys)
                // Each round XORs left with that round's key, mixes it, feeds the mixed value and
                // the state to a reflected helper, and then shifts right into left and the
                // helper's result into right.
                for (round in 0 until 16) {
                    state.left = state.left xor roundKeys[round]
                    val mixed = CipherState.mix(state.left)
                    val value = try {
                        val args = arrayOfNulls<Any>(4)
                        args[3] = state
                        args[2] = state
                        args[1] = mixed
                        args[0] = state
                        val cache = DecoderRuntime.methodCache
                        var method = cache.get(-525720768)
                        if (method == null) {
                            val classIndex = (ViewConfiguration.getKeyRepeatDelay() shr 16) + 51
                            val elapsed = SystemClock.elapsedRealtime()
                            val target = DecoderRuntime.loadClass(
                                classIndex,
                                (9558 - (if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1)).toChar(),
                                3031 - (ViewConfiguration.getTouchSlop() shr 8)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0x0e, name)
                            method = target.getMethod(
                                name[0] as String, Any::class.java, Int::class.javaPrimitiveType,
                                Any::class.java, Any::class.java
                            )
                            cache.put(-525720768, method)
                        }
                        (method as Method).invoke(null, *args) as Int
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    state.left = state.right
                    state.right = value
                }
                val left = state.left
                val right = state.right
                // Keys 16 and 17 are applied after the rounds while the halves swap places, which
                // undoes the last round's exchange.
                val newRight = left xor roundKeys[16]
                state.right = newRight
                val newLeft = right xor roundKeys[17]
                state.left = newLeft
                block[0] = (newLeft ushr 16).toChar()
                block[1] = newLeft.toChar()
                block[2] = (newRight ushr 16).toChar()
                block[3] = newRight.toChar()
                CipherState.swapKeys(roundKeys)
                val offset = state.index
                // Each block of two ints writes four chars starting at state.index*2, which is why
                // the result array is twice the input length.
                result[offset * 2] = block[0]
                result[offset * 2 + 1] = block[1]
                result[offset * 2 + 2] = block[2]
                result[offset * 2 + 3] = block[3]
                try {
                    val args = arrayOfNulls<Any>(2)
                    args[1] = state
                    args[0] = state
                    val cache = DecoderRuntime.methodCache
                    var method = cache.get(-1688645334)
                    if (method == null) {
                        val target = DecoderRuntime.loadClass(
                            51 - TextUtils.indexOf("", '0'),
                            (View.combineMeasuredStates(0, 0) + 31654).toChar(),
                            (ViewConfiguration.getPressedStateDuration() shr 16) + 2113
                        ) as Class<*>
                        val name = arrayOfNulls<Any>(1)
                        decodeName(0, 0, 0x11, name)
                        method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache.put(-1688645334, method)
                    }
                    (method as Method).invoke(null, *args)
                } catch (t: Throwable) {
                    throw t.cause ?: t
                }
            }
            // Only the first length chars are kept, which trims the last block's extra chars.
            out[0] = String(result, 0, length)
        }

        /**
         * Maps reversed input characters through the decoded charTable, offsetting each index by
         * offset and shifting each table char by a key derived from stateSeed. The input is text,
         * codes or the bytes of encoded, depending on the two toggles.
         */
        private fun decodeChars(text: String?, encoded: String?, codes: IntArray?, offset: Int, out: Array<Any?>) {
            val bytes = if (encoded != null) (encoded as java.lang.String).getBytes("") else null
            val chars: CharArray?
            if (text == null) {
                chars = null
            } else {
                opIndexB = (opIndexA + 5) % 128
                chars = text.toCharArray()
            }
            val state = CharCipherState()
            // charTable, when non-null, is mapped through a reflected int-to-char call, and the
            // rest of the method indexes only the mapped copy.
            var table = charTable
            if (table != null) {
                val size = table.size
                val decoded = CharArray(size)
                for (index in 0 until size) {
                    val c = table[index]
                    val value = try {
                        val args = arrayOf<Any?>(c.code)
                        val cache = DecoderRuntime.methodCache
                        var method = cache.get(437526885)
                        if (method == null) {
                            val target = DecoderRuntime.loadClass(
                                ExpandableListView.getPackedPositionChild(0L) + 52,
                                (15254 - Color.green(0)).toChar(),
                                424 - (ViewConfiguration.getMaximumDrawingCacheSize() shr 24)
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 0, name)
                            method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                            cache.put(437526885, method)
                        }
                        (method as Method).invoke(null, *args) as Char
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                    decoded[index] = value
                }
                table = decoded
            }
            // The key is computed once per call from stateSeed and applies to every output
            // character.
            val seed = stateSeed
            val key = try {
                val args = arrayOf<Any?>(seed)
                val cache = DecoderRuntime.methodCache
                var method = cache.get(-1505531103)
                if (method == null) {
                    val target = DecoderRuntime.loadClass(
                        (Process.myTid() shr 22) + 42,
                        View.getDefaultSize(0, 0).toChar(),
                        1152 - View.MeasureSpec.makeMeasureSpec(0, 0)
                    ) as Class<*>
                    val name = arrayOfNulls<Any>(1)
                    decodeName(0, 0, 3, name)
                    method = target.getMethod(name[0] as String, Int::class.javaPrimitiveType)
                    cache.put(-1505531103, method)
                }
                (method as Method).invoke(null, *args) as Int
            } catch (t: Throwable) {
                throw t.cause ?: t
            }
            // stateToggle2 false and stateToggle true use text; both false use codes; stateToggle2
            // true uses the bytes of encoded. Each path needs its input to be non-null.
            if (!stateToggle2) {
                if (stateToggle) {
                    state.length = chars!!.size
                    val decoded = CharArray(state.length)
                    state.index = 0
                    while (true) {
                        val index = state.index
                        var length = state.length
                        if (index >= length) {
                            out[0] = String(decoded)
                            return
                        }
                        // Output position index reads input position length-1-index, so the result
                        // is reversed. With length 3, index 0 reads element 2 and index 2 reads
                        // element 0. state.index is moved only by the reflected call below.
                        length--
                        decoded[index] = (table!![chars[length - index].code - offset].code - key).toChar()
                        try {
                            val args = arrayOfNulls<Any>(2)
                            args[1] = state
                            args[0] = state
                            val cache = DecoderRuntime.methodCache
                            var method = cache.get(1644889849)
                            if (method == null) {
                                val target = DecoderRuntime.loadClass(
                                    (ViewConfiguration.getEdgeSlop() shr 16) + 33,
                                    ((KeyEvent.getMaxKeyCode() shr 16) + 60900).toChar(),
                                    1228 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                                ) as Class<*>
                                val name = arrayOfNulls<Any>(1)
                                decodeName(0, 0, 1, name)
                                method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                                cache.put(1644889849, method)
                            }
                            (method as Method).invoke(null, *args)
                        } catch (t: Throwable) {
                            throw t.cause ?: t
                        }
                    }
                }
                // Unlike the text path, this path advances a local index and copies it into
                // state.index each time round.
                var index = 0
                state.length = codes!!.size
                val decoded = CharArray(state.length)
                while (true) {
                    state.index = index
                    index = state.index
                    var length = state.length
                    if (index >= length) {
                        out[0] = String(decoded)
                        return
                    }
                    val step = opIndexA + 61
                    opIndexB = step % 128
                    if (step % 2 == 0) {
                        // Taken when opIndexA+61 is even; it writes one char and then throws
                        // ArithmeticException.
                        decoded[index] = (table!![codes[length shl 1 shl index] shr offset].code % key).toChar()
                        throw ArithmeticException("/ by zero")
                    }
                    // The normal step applies the same reversed lookup as the text path, with the
                    // offset subtracted from each code.
                    length--
                    decoded[index] = (table!![codes[length - index] - offset].code - key).toChar()
                    index++
                }
            }
            // Here the offset is added to each signed byte before the table lookup, and as in the
            // text path, state.index advances only through the reflected call.
            state.length = bytes!!.size
            val decoded = CharArray(state.length)
            state.index = 0
            while (true) {
                val index = state.index
                var length = state.length
                if (index >= length) {
                    out[0] = String(decoded)
                    return
                }
                val step = opIndexA + 41
                opIndexB = step % 128
                // The parity of opIndexA+41 chooses the lookup: an even value indexes with length
                // shr index and adds the key, an odd one uses the reversed position and subtracts
                // the key.
                if (step % 2 == 0) {
                    length--
                    decoded[index] = (table!![bytes[length shr index] + offset].code + key).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = DecoderRuntime.methodCache
                        var method = cache.get(1644889849)
                        if (method == null) {
                            val classIndex = (ViewConfiguration.getTouchSlop() shr 8) + 33
                            val elapsed = SystemClock.elapsedRealtime()
                            val target = DecoderRuntime.loadClass(
                                classIndex,
                                ((if (elapsed < 0L) -1 else if (elapsed == 0L) 0 else 1) + 60899).toChar(),
                                TextUtils.lastIndexOf("", '0') + 1229
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1644889849, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                } else {
                    length--
                    decoded[index] = (table!![bytes[length - index] + offset].code - key).toChar()
                    try {
                        val args = arrayOfNulls<Any>(2)
                        args[1] = state
                        args[0] = state
                        val cache = DecoderRuntime.methodCache
                        var method = cache.get(1644889849)
                        if (method == null) {
                            val threadTime = SystemClock.currentThreadTimeMillis()
                            val target = DecoderRuntime.loadClass(
                                34 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1),
                                (60948 - AndroidCharacter.getMirror('0').code).toChar(),
                                1227 - MotionEvent.axisFromString("")
                            ) as Class<*>
                            val name = arrayOfNulls<Any>(1)
                            decodeName(0, 0, 1, name)
                            method = target.getMethod(name[0] as String, Any::class.java, Any::class.java)
                            cache.put(1644889849, method)
                        }
                        (method as Method).invoke(null, *args)
                    } catch (t: Throwable) {
                        throw t.cause ?: t
                    }
                }
            }
        }

        /**
         * Builds a byte string of count*2+1 bytes, starting from start+103 and then subtracting
         * successive cipherBytes entries, beginning after index 3-shift*2. Every call in this
         * class passes count 0, so the result is one byte derived from start, and cipherBytes is
         * never read.
         */
        private fun decodeName(shift: Short, count: Short, start: Byte, out: Array<Any?>) {
            val length = count * 2 + 1
            var index = 3 - shift * 2
            val source = cipherBytes
            var value = start + 103
            val result = ByteArray(length)
            var position = -1
            val last = length - 1
            // A null table turns the first value into last minus that value; later steps would
            // then unwrap the null table with !! and throw.
            if (source == null) {
                value = last + -value
            }
            while (true) {
                position++
                result[position] = value.toByte()
                if (position == last) {
                    // The hibyte constructor with hibyte 0 turns each byte into the char with that
                    // unsigned value.
                    out[0] = java.lang.String(result, 0).toString()
                    return
                }
                index++
                value += -source!![index]
            }
        }

        /**
         * Runs from the companion's init block before any decode: it replaces cipherBytes with an
         * empty array and sets cipherOffset to 90.
         */
        @JvmStatic
        internal fun initTables() {
            cipherBytes = byteArrayOf()
            cipherOffset = 90
        }
    }
}
