package com.nordarex.tsdk.crypto

/** State machine that moves a timer through five phases; [onDone] is handed to the timer as its callback. */
internal class StateMachine2(
    factory: SessionFactory,
    timeout: Int = 700,
    onDone: () -> Unit,
) : Sink<Phase> {
    private lateinit var phase: Phase

    private val listener = factory.create(timeout, TintEvent.TIMEOUT) { onDone() }

    /**
     * The listener is declared above this block, so it exists before this runs; start() never
     * reads phase, which is still unset here.
     */
    init { transition(Phase.STARTED) }

    override fun accept(value: Phase) {
        transition(value)
    }

    @Synchronized
    private fun transition(next: Phase) {
        phase = when (next) {
            // STARTED and CLOSED are accepted from any phase, so a closed machine can be started
            // again.
            Phase.STARTED -> start()
            Phase.ACTIVE -> activate()
            Phase.PAUSED -> pause()
            Phase.RESUMED -> resume()
            Phase.CLOSED -> close()
            else -> phase
        }
    }

    private fun start(): Phase {
        listener.reset()
        return Phase.STARTED
    }

    /** Only a freshly started machine can become active; otherwise the phase is kept. */
    private fun activate(): Phase = when (phase) {
        Phase.STARTED -> Phase.ACTIVE
        else -> phase
    }

    /** Pausing is only possible from the active or resumed phase. */
    private fun pause(): Phase = when (phase) {
        Phase.ACTIVE, Phase.RESUMED -> {
            listener.reset()
            listener.stop()
            Phase.PAUSED
        }
        else -> phase
    }

    /** Resuming is only possible from the paused phase. */
    private fun resume(): Phase = when (phase) {
        Phase.PAUSED -> {
            listener.reset()
            Phase.RESUMED
        }
        else -> phase
    }

    private fun close(): Phase {
        listener.cancel()
        return Phase.CLOSED
    }

    companion object
}
