package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.crypto.CancelTrigger as CancelReason
import java.util.UUID

internal class TaskFactory(
    private val timeouts: IntTriple3,
    private val sessionFactory: SessionFactory,
    private val id: UUID,
) {
    fun phaseSink(
        prologue: () -> Unit,
    ): Sink<Phase> =
        StateMachine2(
            factory = sessionFactory,
            onDone = prologue,
        )

    /**
     * Only this sink receives the timeouts and id.
     */
    fun payloadSink(
        payload6: (CallContext) -> Unit,
    ): Sink<Payload4> =
        TerminalSession6(
            timeouts = timeouts,
            sessionCallback = payload6,
            factory = sessionFactory,
            uuid = id,
        )

    /**
     * The eod callback is handed to CancelSink as its callback, and deadline is passed
     * through unchanged as its timeout.
     */
    fun cancelSink(
        deadline: Int,
        eod: () -> Unit,
    ): Sink<CancelReason> =
        CancelSink(
            sessionFactory = sessionFactory,
            timeout = deadline,
            callback = eod,
        )
}
