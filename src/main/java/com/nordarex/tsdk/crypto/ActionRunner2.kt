package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.errors.TerminalException
import java.util.concurrent.TimeUnit

class ActionRunner2(
    private val timeout: Int,
    private val event: TintEvent,
    private val registry: Registry,
    private val action: (TintEvent) -> Unit,
) : Listener2 {

    private var scheduler: Scheduler? = null

    override fun start() {
        // Cancels any timer from the previous scheduler before a new one is looked up by event
        // name.
        finish()
        scheduler = registry.schedulerFor(event.name)
    }

    override fun finish() {
        scheduler?.cancel()
        EventLogger.log(160008, EventFields.fromEvent(event))
    }

    // Arms a timer that runs the action after the timeout in milliseconds.
    override fun cancel() {
        // Cancelling first keeps at most one pending action per runner.
        scheduler?.cancel()
        scheduler?.schedule({ action(event) }, timeout.toLong(), TimeUnit.MILLISECONDS)
            ?: throw TerminalException(10015, null, null).also { ErrorReporter.report(it) }
        EventLogger.log(
            160007,
            EventData(
                arrayOf(
                    EventFields.fromEvent(event),
                    EventFields.fromValue(timeout.toLong().toString()),
                ),
            ),
        )
    }

    /**
     * Leaves no scheduler, so cancel throws until start is called again.
     */
    override fun reset() {
        finish()
        scheduler = null
        EventLogger.log(160006, EventFields.fromEvent(event))
    }
}
