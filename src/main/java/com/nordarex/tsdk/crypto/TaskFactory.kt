package com.nordarex.tsdk.crypto

import java.util.UUID

internal class TaskFactory(
    private val scheduler: Scheduler,
    private val sessionFactory: SessionFactory,
    private val id: UUID,
) {
    fun phaseSink(
        prologue: () -> Unit,
    ): Sink<Phase> =
        StateMachine2(
            ctx = sessionFactory,
            prologue = prologue,
        )

    /**
     * Only this sink receives the scheduler and id.
     */
    fun payloadSink(
        payload6: (CallContext) -> Unit,
    ): Sink<Payload4> =
        TerminalSession6(
            scheduler = scheduler,
            block1 = payload6,
            ctx = sessionFactory,
            id = id,
        )

    /**
     * The eod callback is handed to StateController as its prologue, and deadline is passed
     * through unchanged.
     */
    fun cancelSink(
        deadline: Int,
        eod: () -> Unit,
    ): Sink<CancelReason> =
        StateController(
            ctx = sessionFactory,
            deadline = deadline,
            prologue = eod,
        )
}
