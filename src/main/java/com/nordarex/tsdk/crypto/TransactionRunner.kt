/*
 * Sets up and supervises at most one transaction controller per runner, guarding setup and
 * teardown with a lock on the running flag. start logs the request, posts a running event, rejects
 * a second start or a start after release, and either reports a session failure or builds a
 * controller and hands it to TransactionFlow. Event, error, stop, reset and long-click calls are
 * forwarded to that controller while it exists. release sets the flag once and discards the
 * controller, and after that the wrapped completion no longer reaches the caller. Log strings are
 * rebuilt at run time by the companion's decode helpers.
 */
package com.nordarex.tsdk.crypto

import android.content.Context
import android.graphics.Color
import android.os.Process
import android.os.SystemClock
import android.text.TextUtils
import android.util.TypedValue
import android.view.ViewConfiguration
import com.nordarex.tsdk.api.errors.TerminalException
import java.lang.reflect.Method
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

class TransactionRunner(
    private val paymentSession: PaymentSession2,
    val id: UUID,
    private val requestBuilder: RequestBuilder,
    private val keyHolder: KeyHolder,
    private val tag: String,
    val timestamp: Long,
    private val taskFactory: TaskFactory
) : SdkTask {

    /**
     * Set only inside start while the lock is held, and cleared only by release; a non-null value
     * makes any later start throw.
     */
    private var activeController: TransactionController? = null
    /**
     * Despite its name, true means the runner has been released; it never returns to false, and it
     * doubles as the monitor for every synchronized block here.
     */
    private var running = AtomicBoolean(false)

    fun start(
        context: Context,
        terminal: TransactionParameters,
        params: TransactionRequest,
        callback: (Region) -> Unit,
        enableRetry: (Boolean) -> Unit,
        touchHandler: BaseTerminalHandler,
        onError: (Record) -> Unit
    ) {
        // The whole setup holds the lock, so two concurrent starts cannot both pass the checks
        // below, and release cannot clear the controller halfway through.
        synchronized(running) {
            val message = arrayOfNulls<Any>(1)
            decode("", (ViewConfiguration.getPressedStateDuration() shr 16) + 39019, message)
            // Routed calls: the integer arguments select the target.
            ErrorLog.dispatch(
                arrayOf<Any?>(LogTag.DEFAULT, "${(message[0] as String).intern()}$params"),
                1728359828,
                -1728359826,
                System.currentTimeMillis().toInt()
            )
            EventRecorder.dispatch(arrayOf<Any?>(130001, params, null, 4), 11396988, -11396987, 130001)
            PinPadEventBus.post(TransactionRunningEvent(id, params.describe()))
            // The log, record and event calls above run before these checks, so a rejected start
            // still emits them.
            if (running.get()) {
                val error = TerminalException(4, null, null)
                ErrorLog.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                throw error
            }
            // A second start on the same runner fails with code 5 even if the first transaction
            // has already completed, because completion does not clear the controller.
            if (activeController != null) {
                val error = TerminalException(5, null, null)
                ErrorLog.dispatch(arrayOf<Any?>(error), -1304418534, 1304418538, System.currentTimeMillis().toInt())
                throw error
            }

            // Picks one side of the SdkSession pair depending on the debug flag.
            val sessionInfo = if (PinPadSdk.debugEnabled) {
                SdkSession.instance.first
            } else {
                SdkSession.instance.second
            }

            // In this state the error callback receives a FailedRecord and no controller is
            // created, so a later start is still allowed.
            if (sessionInfo is HeightState.Ready) {
                onError(FailedRecord(RecordErrors.fromState(sessionInfo)))
                return@synchronized
            }

            val sessionName = PaymentSession2.dispatch(
                arrayOf<Any?>(paymentSession),
                -981966541,
                981966541,
                System.identityHashCode(paymentSession)
            ) as SessionName
            val config = paymentSession.config
            val flagged = paymentSession.flagged
            // The controller gets the wrapped callback, so every completion also ends the payment
            // session.
            val completion = wrap(onError)
            val secureRequest = SecureRequest(requestBuilder, keyHolder, tag, id, paymentSession.flagged)
            val controller = TransactionController(
                context,
                sessionName,
                config,
                touchHandler,
                flagged,
                terminal,
                params,
                callback,
                enableRetry,
                completion,
                taskFactory,
                requestBuilder,
                tag,
                id,
                secureRequest
            )
            // Assigned before dispatch, so forwarded events can reach the controller as soon as
            // TransactionFlow starts it.
            activeController = controller
            TransactionFlow.dispatch(
                arrayOf<Any?>(controller),
                -1767948433,
                1767948434,
                System.identityHashCode(controller)
            )
        }
    }

    /**
     * Returns a callback that forwards its argument only while the runner has not been released,
     * but always finishes the session and junkifies a Marker6 argument, even when the forwarded
     * call throws.
     */
    private fun <T> wrap(function: (T) -> Unit): (T) -> Unit {
        return {
            try {
                synchronized(running) {
                    // Checked under the same lock as release, so a completion racing with release
                    // either runs fully before it or is dropped.
                    if (!running.get()) {
                        function(it)
                    }
                }
            } finally {
                paymentSession.finishSession()
                (it as? Marker6)?.junkify()
            }
        }
    }

    /**
     * These forwarders do nothing when no controller exists, either before start or after release.
     */
    fun handleEvent(event: TransactionEvent) {
        activeController?.onEvent(event)
    }

    fun handleError(error: Throwable) {
        activeController?.onError(error)
    }

    fun stop() {
        activeController?.stop()
    }

    fun reset() {
        activeController?.reset()
    }

    /**
     * True only between a successful start and release.
     */
    fun hasActive() = activeController != null && !running.get()

    fun onLongClick() {
        val message = arrayOfNulls<Any>(1)
        decode("", 11779 - TextUtils.indexOf("", "", 0, 0), message)
        ErrorLog.dispatch(
            arrayOf<Any?>(LogTag.DEFAULT, (message[0] as String).intern()),
            1728359828,
            -1728359826,
            System.currentTimeMillis().toInt()
        )
        // With no controller, a long click simply ends the payment session.
        if (activeController != null) {
            activeController?.onLongClick()
        } else {
            paymentSession.finishSession()
        }
    }

    /**
     * getAndSet makes the teardown run once; repeated calls change nothing.
     */
    fun release() = synchronized(running) {
        if (!running.getAndSet(true)) {
            activeController?.release()
            activeController = null
        }
    }

    /**
     * Joins the flag, a decoded separator and the controller's own string form.
     */
    override fun describe(): String {
        val separator = arrayOfNulls<Any>(1)
        decode("", TextUtils.indexOf("", '0', 0) + 41508, separator)
        return "$running${(separator[0] as String).intern()}$activeController"
    }

    companion object {
        /**
         * Byte table read by both decoders; the method-name lookups index into it at position 2
         * and beyond.
         */
        private var encoded = ByteArray(0)

        /**
         * Mixed with a fixed constant to form the XOR mask applied to every decoded value.
         */
        private var decodeKey: Long = 635744439275968817L

        // Rebuilds an encoded string constant through reflectively resolved helper methods.
        @JvmStatic
        private fun decode(source: String?, seed: Int, out: Array<Any?>) {
            // A null source throws here, before any state is created.
            val chars = source!!.toCharArray()
            val state = DecoderState()
            state.seed = seed
            val length = chars.size
            val values = LongArray(length)
            state.position = 0
            val decoded = CharArray(length)
            try {
                // The loop ends only if the reflectively invoked advance method moves
                // state.position forward, since nothing else here changes it.
                while (state.position < chars.size) {
                    val index = state.position
                    val code = chars[index].code
                    val cache = DynamicClasses.methodCache
                    // Resolved methods are cached by integer key, so the class load and name
                    // lookup happen only on the first call.
                    var transform = cache[-948056705]
                    if (transform == null) {
                        val fraction = TypedValue.complexToFloat(0)
                        val threadTime = SystemClock.currentThreadTimeMillis()
                        val type = DynamicClasses.loadClass(
                            69 - (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1),
                            (32227 - (if (threadTime < -1L) -1 else if (threadTime == -1L) 0 else 1)).toChar(),
                            934 - ((Process.getThreadPriority(0) + 20) shr 6)
                        ) as Class<*>
                        val first = (encoded[2] + 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), first.toShort(), first.toInt(), name)
                        transform = type.getMethod(
                            name[0] as String,
                            Int::class.javaPrimitiveType,
                            Any::class.java,
                            Any::class.java
                        )
                        cache[-948056705] = transform
                    }
                    val result = (transform as Method).invoke(null, code, state, state) as Long
                    // Each raw value is masked, then truncated to a Char in the second pass.
                    values[index] = result xor (decodeKey xor 0x34278295192ff578L)

                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val fraction = TypedValue.complexToFraction(0, 0.0f, 0.0f)
                        val type = DynamicClasses.loadClass(
                            (if (fraction > 0.0f) 1 else if (fraction == 0.0f) 0 else -1) + 46,
                            ((ViewConfiguration.getScrollBarSize() shr 8) + 43184).toChar(),
                            1106 - (ViewConfiguration.getScrollBarFadeDuration() shr 16)
                        ) as Class<*>
                        val first = (-encoded[2]).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toShort(), second.toInt(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }

                // The second pass restarts at zero and relies on the same advance method to walk
                // the positions again.
                state.position = 0
                while (state.position < chars.size) {
                    val index = state.position
                    decoded[index] = values[index].toInt().toChar()
                    val cache = DynamicClasses.methodCache
                    var advance = cache[-1317872680]
                    if (advance == null) {
                        val type = DynamicClasses.loadClass(
                            (Process.myPid() shr 22) + 46,
                            ((ViewConfiguration.getKeyRepeatDelay() shr 16) + 43184).toChar(),
                            Color.argb(0, 0, 0, 0) + 1106
                        ) as Class<*>
                        val first = (-encoded[2]).toByte()
                        val second = (first - 1).toByte()
                        val name = arrayOfNulls<Any>(1)
                        decodeName(first.toShort(), second.toShort(), second.toInt(), name)
                        advance = type.getMethod(name[0] as String, Any::class.java, Any::class.java)
                        cache[-1317872680] = advance
                    }
                    (advance as Method).invoke(null, state, state)
                }
            } catch (e: Throwable) {
                // Unwraps the InvocationTargetException that Method.invoke throws, so callers see
                // the underlying exception.
                throw e.cause ?: e
            }
            // Written only after both passes succeed; on failure the output slot is left
            // untouched.
            out[0] = String(decoded)
        }

        // Builds a method name from the encoded byte table.
        @JvmStatic
        private fun decodeName(base: Short, size: Short, offset: Int, out: Array<Any?>) {
            // For example size 2 and offset 1 give a 7-byte name whose deltas start at table index
            // 8.
            var value = base + 97
            var index = offset * 4 + 4
            val length = size * 3 + 1
            val source = encoded
            val bytes = ByteArray(length)
            var position = -1
            val last = length - 1
            if (source == null) {
                value += -index
                index++
                position = -1
            }
            while (true) {
                position++
                bytes[position] = value.toByte()
                // The first byte is written before any delta is read, so the table is read length
                // minus one times.
                if (position == last) {
                    out[0] = String(bytes, Charsets.ISO_8859_1)
                    return
                }
                // Each next byte is the previous value minus the table byte, wrapping when
                // converted to a byte.
                value += -source[index]
                index++
            }
        }
    }
}
