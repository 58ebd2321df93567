/*
 * Runs one PIN-entry session over a ScrollRenderer channel. start stores the caller's callback and
 * observer, creates the input label, then on the executor opens the channel session and attaches
 * the label's event callbacks. Every label event (size, touch, query, refresh) goes back through
 * runGuarded, which drops work once busy is set, and each handler blocks on a channel future
 * before updating the label or reporting. handlerFunction wraps the caller's callback so that any
 * delivered result, success or error, sets busy and stops later work; cancel sets the same flag.
 * start must run before the handlers, because channel, inputView, handlerFunction and
 * statusObserver are lateinit and all of them are read there.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.text.TextUtils
import android.view.View
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.sign

class PinpadSession(
    private val config: SessionConfig,
    private val decodeTable: DecodeTable,
    owner: ProviderSource?,
) : BaseTerminalHandler(owner) {

    /**
     * Assigned in start; a handler that runs before start would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var handlerFunction: (PageModel) -> Unit

    lateinit var channel: ScrollRenderer
        private set

    private lateinit var statusObserver: StatusObserver<InputStatus>

    // Set once the layout has been fetched and shown for the current session.
    private var dragging = false

    lateinit var inputView: SessionLabel
        private set

    private var executor: TaskExecutor = ExecutorFactory.sdkExecutor() as TaskExecutor

    // Set once the session has produced its result or was cancelled.
    private var busy = AtomicBoolean(false)

    /**
     * busy is set inside a queued task, not directly, so tasks already queued before that task
     * runs may still execute their blocks.
     */
    override fun cancel() {
        runGuarded(SilentTaskListener()) {
            busy.set(true)
        }
    }

    override fun start(
        context: Context,
        callback: (PageModel) -> Unit,
        observer: StatusObserver<InputStatus>,
        key: String,
        uuid: UUID,
        channel: ScrollRenderer,
    ) {
        DiagnosticLog.record(131005)
        // Resetting this lets a new start fetch and show its layout again.
        dragging = false
        this.channel = channel
        handlerFunction = { result ->
            busy.set(true)
            callback(result)
        }
        statusObserver = observer
        // When the label cannot be created, the raw callback gets the error, so busy stays unset
        // and no task is queued.
        val view = try {
            SessionLabelFactory.create()
        } catch (e: SetupException) {
            callback(ErrorResult(e))
            return
        }
        inputView = view
        // The same listener is passed to every later label event, so executor-level failures all
        // reach the caller's callback.
        val listener = CallbackTaskListener(callback)
        // Open runs before attach in one task; if openSession reports an error, attachInput still
        // runs, because busy is checked only when the block starts.
        runGuarded(listener) {
            openSession(key, uuid)
            attachInput(context, uuid, listener)
        }
    }

    private fun runGuarded(listener: TaskListener, block: () -> Unit) {
        // Returning here avoids queuing work at all once the session has ended.
        if (busy.get()) {
            return
        }
        executor.execute(listener) {
            // The session may have finished while the task was queued.
            if (!busy.get()) {
                block()
            }
        }
    }

    private fun openSession(key: String, uuid: UUID) {
        try {
            // The open request is issued before the policy check, so a denial skips only the wait
            // on its future.
            val future = channel.open(decodeTable, OpenRequest(key, uuid))
            if (BuildFlags.POLICY_CHECK) {
                val policy = PolicyCheck.evaluate(PolicyCheck.SESSION)
                if (policy is PolicyResult.Denied) {
                    handlerFunction(PolicyErrors.toResult(policy))
                    return
                }
            }
            // Blocks the executor thread until the channel confirms the session, and channel
            // failures surface here as exceptions.
            future.get()
        } catch (e: Exception) {
            val error = ErrorMapper.map(e)
            DiagnosticLog.record(131006, cause = error)
            handlerFunction(ErrorResult(SessionOpenException(error)))
        }
    }

    private fun attachInput(context: Context, uuid: UUID, listener: TaskListener) {
        try {
            val view = inputView
            val appContext = context.applicationContext
            // Each callback re-enters runGuarded, so label events run on the executor and are
            // dropped after busy is set.
            view.attach(
                appContext,
                config,
                { width: Int, height: Int -> runGuarded(listener) { onLayoutSize(width, height) } },
                { x: Float, y: Float -> runGuarded(listener) { onTouch(x, y) } },
                { runGuarded(listener) { onQuery() } },
                { runGuarded(listener) { onRefresh() } },
            )
            // Sent before the labels are read, so a later failure still produces an ErrorResult
            // after ACTIVE was already reported.
            statusObserver.onStatus(InputStatus.ACTIVE)
            // Falls back to the built-in label when none is configured.
            val label = config.primaryLabel() ?: decode("", Color.green(0) + 1).intern()
            val secondary = config.secondaryLabel()
            EventReporter.report(SessionEvent(uuid, label, secondary))
        } catch (e: Exception) {
            val error = ErrorMapper.map(e)
            DiagnosticLog.record(131014, cause = error)
            handlerFunction(ErrorResult(error))
        }
    }

    private fun onLayoutSize(width: Int, height: Int) {
        // Zero sizes are ignored, and once dragging is true, later size changes do not fetch a new
        // layout.
        if (width != 0 && height != 0 && !dragging) {
            DiagnosticLog.record(131007)
            try {
                val layout = channel.fetchLayout(width, height).get()
                // Rechecked after the blocking get because a result or cancel may land while
                // waiting; the layout is then dropped and dragging stays false.
                if (!busy.get()) {
                    DiagnosticLog.record(131008)
                    inputView.showLayout(layout)
                    dragging = true
                }
            } catch (e: Exception) {
                val error = ErrorMapper.map(e)
                // Uses the same code as the success record, told apart only by the cause.
                DiagnosticLog.record(131008, cause = error)
                handlerFunction(ErrorResult(error))
            }
        }
    }

    private fun onTouch(x: Float, y: Float) {
        DiagnosticLog.record(131012)
        statusObserver.onStatus(InputStatus.ACTIVE)
        try {
            val response = channel.sendTouch(x, y).get()
            if (busy.get()) {
                return
            }
            DiagnosticLog.record(131013)
            inputView.updateDisplay(response.display)
            // Continue makes the label complete and delivers no result, so the session stays open.
            if (response.outcome is Outcome.Continue) {
                inputView.complete()
                return
            }
            // toResult yields null only for Continue, which was handled above, so this return is
            // taken only for a null outcome, with just the display updated.
            val result = response.outcome?.let { toResult(it) } ?: return
            // The label is reset before the result is delivered, and delivering it sets busy.
            inputView.reset()
            handlerFunction(result)
        } catch (e: Exception) {
            val error = ErrorMapper.map(e)
            DiagnosticLog.record(131013, cause = error)
            handlerFunction(ErrorResult(error))
        }
    }

    private fun onQuery() {
        DiagnosticLog.record(131011)
        try {
            val status = channel.queryStatus().get()
            // Every status, including COMPLETED, goes through handlerFunction and ends the
            // session.
            handlerFunction(statusResult(status))
        } catch (e: Exception) {
            val error = ErrorMapper.map(e)
            handlerFunction(ErrorResult(error))
        }
    }

    private fun onRefresh() {
        DiagnosticLog.record(131010)
        try {
            val status = channel.refreshStatus().get()
            handlerFunction(statusResult(status))
        } catch (e: Exception) {
            val error = ErrorMapper.map(e)
            handlerFunction(ErrorResult(error))
        }
    }

    companion object {
        private const val DECODE_KEY = 3166132264681147500L

        private var nameTable: ByteArray? = byteArrayOf()

        /**
         * Continue maps to null, which the caller reads as "keep the session open".
         */
        private fun toResult(outcome: Outcome): PageModel? = when (outcome) {
            is Outcome.Status -> statusResult(outcome)
            is Outcome.Failure -> ErrorResult(outcome.error)
            is Outcome.Continue -> null
            is Outcome.Cancelled -> CancelledResult
            is Outcome.Data -> DataResult(outcome.payload)
        }

        private fun statusResult(status: Outcome.Status): PageModel {
            // Used as an expression, so this when must cover every EntryState value to compile.
            val outcome = when (status.state) {
                EntryState.COMPLETED -> EntryOutcome.COMPLETED
                EntryState.CANCELLED -> EntryOutcome.CANCELLED
                EntryState.TIMED_OUT -> EntryOutcome.TIMED_OUT
                EntryState.FAILED -> EntryOutcome.FAILED
            }
            return StatusResult(outcome)
        }

        // Decodes an encoded string through reflectively resolved helpers.
        private fun decode(encoded: String?, seed: Int): String {
            val chars = encoded?.toCharArray()
            val state = DecodeState()
            val buffer = DecodeState.prepare(DECODE_KEY xor 0x25344a1df206043bL, chars, seed)
            state.index = 4
            // The first four chars act as a header. Each char from index 4 onward is xored with
            // header char index % 4, transformed with its position, and written back in place.
            while (state.index < buffer.size) {
                val index = state.index
                state.position = index - 4
                val mixed = (buffer[index].code xor buffer[index % 4].code).toLong()
                val position = state.position.toLong()
                val decoded = try {
                    // Looked up by fixed key, so the reflective resolution runs only while the
                    // cache has no entry for that key.
                    var transform = ReflectionCache.methods[-45983516]
                    if (transform == null) {
                        val owner = ReflectionCache.loadClass(
                            34 - TextUtils.lastIndexOf("", '0', 0, 0),
                            (54922 - TextUtils.indexOf("", "", 0)).toChar(),
                            2694 - Process.getElapsedCpuTime().sign,
                        ) as Class<*>
                        val longType = Long::class.javaPrimitiveType
                        transform = owner.getMethod(methodName(0, 0, 0), longType, longType, longType)
                        ReflectionCache.methods[-45983516] = transform
                    }
                    (transform as Method).invoke(null, mixed, position, DECODE_KEY) as Char
                } catch (e: Throwable) {
                    // Unwraps the InvocationTargetException from invoke, so the helper's own
                    // exception propagates.
                    throw e.cause ?: e
                }
                buffer[index] = decoded
                try {
                    var advance = ReflectionCache.methods[2129558084]
                    if (advance == null) {
                        val owner = ReflectionCache.loadClass(
                            Process.getElapsedCpuTime().sign + 50,
                            View.MeasureSpec.getSize(0).toChar(),
                            Color.red(0) + 92,
                        ) as Class<*>
                        advance = owner.getMethod("", Any::class.java, Any::class.java)
                        ReflectionCache.methods[2129558084] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                } catch (e: Throwable) {
                    throw e.cause ?: e
                }
            }
            // Returns every char after the four-char header.
            return String(buffer, 4, buffer.size - 4)
        }

        // Builds a method name from the name table.
        private fun methodName(length: Byte, offset: Int, start: Int): String {
            // Output has length * 3 + 1 bytes; for example, length 2 gives 7 bytes, and reading
            // starts at offset * 4 + 4 in the table.
            val size = length * 3 + 1
            var index = offset * 4 + 4
            val table = nameTable
            var value = start * 3 + 113
            val out = ByteArray(size)
            val last = size - 1
            var pos = 0
            // A null table shifts the read index by one and reflects the start value about last.
            if (table == null) {
                index++
                value = last - value
            }
            while (true) {
                // Each later byte is the previous value minus the next table entry, and the loop
                // returns once the last slot is filled.
                out[pos] = value.toByte()
                if (pos == last) {
                    return String(CharArray(out.size) { (out[it].toInt() and 0xff).toChar() })
                }
                pos++
                val step = table!![index]
                index++
                value -= step
            }
        }
    }
}
