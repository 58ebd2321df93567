/*
 * Turns terminal callbacks from Dispatcher7 into record, byte or drag callbacks. Status notices,
 * aborts and closes become fixed records, while events and raw data go through
 * CryptoSession.buildRecord with a derived payload and UI message. Each key event first posts
 * KEY_READY to the UI callback and then hands over the bytes. A key event without bytes is
 * reported and thrown as TerminalException 10003. A binding set with storeBinding replaces every
 * later event record and is replayed on the executor when a timeout arrives, unless the stop flag
 * is already set.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.errors.TerminalException
import java.util.UUID

/**
 * Routes terminal events to the record and byte callbacks. While a binding is pending it is
 * delivered in place of the record built from the event.
 */
internal class TerminalChannel(
    config: ChannelConfig,
    callback: (UiMessage) -> Unit,
    id: UUID,
    private val onRecord: (Record) -> Unit,
    private val onBytesPrimary: (ByteArray) -> Unit,
    private val onBytesSecondary: (ByteArray) -> Unit,
    private val onDrag: () -> Unit,
    private val crypto: CryptoSession,
) : Dispatcher7(config, callback, id) {
    /**
     * Null until storeBinding is called; once set, onEvent and onTimeout deliver it instead of
     * their own result, and nothing here clears it.
     */
    private var pendingBinding: EncodedBlock3? = null

    /**
     * The notice code is mapped through ResultMapper into an ERROR block with empty data.
     */
    override fun onStatusNotice(notice: StatusNotice) {
        onRecord(
            EncodedBlock3(
                ByteArray(0),
                CallContext.ERROR,
                ResultMapper.map(notice.code()),
            ),
        )
    }

    override fun onAborted() {
        onRecord(
            EncodedBlock3(
                ByteArray(0),
                CallContext.ABORTED,
                null,
            ),
        )
    }

    override fun onClosed() {
        onRecord(Cell(Region.CLOSED))
    }

    /**
     * A pending binding short-circuits the event, so the event's payload and data are ignored.
     * Otherwise an event with a payload becomes a DataPayload, and one without gets a
     * StatusPayload built from its state and status.
     */
    override fun onEvent(event: EventHolder) {
        val binding = pendingBinding
        if (binding != null) {
            onRecord(binding)
            return
        }
        val payload: ResultPayload = if (event.hasPayload()) {
            DataPayload(PayloadMapper.map(event.payload()!!))
        } else {
            toStatusPayload(event)
        }
        // Missing data is sent as an empty array, so buildRecord always receives bytes.
        val bytes = event.data() ?: ByteArray(0)
        onRecord(
            crypto.buildRecord(
                payload,
                bytes,
                Dispatcher7.uiMessage(event.state(), event.detail()),
            ),
        )
    }

    /**
     * Unlike onSecondaryKey and onWrappedKey, this passes the key bytes on as they are and does
     * not wipe them.
     */
    override fun onKeyDelivered(event: KeyDeliveryEvent) {
        val bytes = event.key()?.bytes()
        if (bytes == null) {
            val error = TerminalException(10003, null, null)
            ErrorReporter.report(error)
            throw error
        }
        uiCallback().invoke(Dispatcher7.uiMessage(UiState.KEY_READY, null))
        onBytesPrimary(bytes)
    }

    override fun onRawData(event: RawDataEvent) {
        onRecord(
            crypto.buildRecord(
                StatusPayload(StatusCode.OK),
                event.data(),
                Dispatcher7.uiMessage(UiState.COMPLETED, null),
            ),
        )
    }

    /**
     * The event's contents are not read; only the drag callback fires.
     */
    override fun onTrigger(event: TriggerEvent) {
        onDrag()
    }

    override fun onSecondaryKey(event: SecondaryKeyEvent) {
        val bytes = event.key()?.bytes()
        if (bytes == null) {
            val error = TerminalException(10003, null, null)
            ErrorReporter.report(error)
            throw error
        }
        uiCallback().invoke(Dispatcher7.uiMessage(UiState.KEY_READY, null))
        // The callback receives a copy; the original key bytes are wiped afterwards.
        onBytesSecondary(bytes.clone())
        SecureBytes.wipe(bytes)
    }

    override fun onWrappedKey(event: WrappedKeyEvent) {
        val bytes = event.key()?.bytes()
        if (bytes == null) {
            val error = TerminalException(10003, null, null)
            ErrorReporter.report(error)
            throw error
        }
        uiCallback().invoke(Dispatcher7.uiMessage(UiState.KEY_READY, null))
        // The callback receives a copy; the original key bytes are wiped afterwards.
        onBytesPrimary(bytes.clone())
        SecureBytes.wipe(bytes)
    }

    /**
     * Once the stop flag is set, timeouts are dropped. Without a binding, the base class handles
     * the timeout.
     */
    override fun onTimeout(timeout: ProcessingTimeout) {
        if (stopFlag().get()) {
            return
        }
        val binding = pendingBinding
        if (binding == null) {
            super.onTimeout(timeout)
            return
        }
        // Only timeouts that are neither acknowledgements nor events are logged.
        if (timeout !is AckEvent && timeout !is EventHolder) {
            EventLog.log(130024, TimeoutMapper.toLogEntry(timeout))
        }
        // The binding is delivered on the executor rather than on the thread that reported the
        // timeout.
        executor().execute {
            onRecord(binding)
        }
    }

    fun storeBinding(binding: EncodedBlock3) {
        this.pendingBinding = binding
    }

    companion object {
        /**
         * Only the COMPLETED and DECLINED states yield a code; any other state gives
         * StatusPayload(null).
         */
        private fun toStatusPayload(event: EventHolder): StatusPayload {
            val code = when (event.state()) {
                UiState.COMPLETED -> completedCode(event.status())
                UiState.DECLINED -> declinedCode(event.status())
                else -> null
            }
            return StatusPayload(code)
        }

        /**
         * For example, COMPLETED with PARTIAL gives PARTIAL, while a null or unlisted status gives
         * OK.
         */
        private fun completedCode(status: EventStatus?): StatusCode = when (status) {
            EventStatus.PARTIAL -> StatusCode.PARTIAL
            EventStatus.BYPASSED -> StatusCode.BYPASSED
            else -> StatusCode.OK
        }

        /**
         * A declined event with a null or unlisted status maps to null, the same result as an
         * unknown state.
         */
        private fun declinedCode(status: EventStatus?): StatusCode? = when (status) {
            EventStatus.TIMED_OUT -> StatusCode.TIMEOUT
            EventStatus.CANCELLED -> StatusCode.CANCELLED
            EventStatus.REJECTED -> StatusCode.REJECTED
            EventStatus.FAILED -> StatusCode.ERROR
            else -> null
        }
    }
}
