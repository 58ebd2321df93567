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
        disarm()
        scheduler = registry.register(event.name)
    }

    override fun disarm() {
        scheduler?.cancel()
        EventReporter.report(160008, EventDetails.from(event.name))
    }

    // Arms a timer that runs the action after the timeout in milliseconds.
    override fun cancel() {
        // Cancelling first keeps at most one pending action per runner.
        scheduler?.cancel()
        scheduler?.schedule({ action(event) }, timeout.toLong(), TimeUnit.MILLISECONDS)
            ?: throw TerminalException(10015, null, null).also { EventReporter.report(it) }
        EventReporter.report(
            160007,
            EventData(
                arrayOf(
                    EventDetails.from(event.name),
                    EventDetails.from(timeout.toLong().toString()),
                ),
            ),
        )
    }

    /**
     * Leaves no scheduler, so cancel throws until start is called again.
     */
    override fun reset() {
        disarm()
        scheduler = null
        EventReporter.report(160006, EventDetails.from(event.name))
    }

    /** Releases the scheduler, as [reset] does; the session timers call it before [start] and when they stop. */
    override fun stop() = reset()

    /** Arms the timer, as [cancel] does. */
    override fun arm() = cancel()

    // No caller calls these; the runner has nothing to do on them.
    override fun onDone() {}

    override fun onError() {}
}
