/*
 * Answers a session-resume request by checking the session id against the current identity's
 * fingerprint and the context's SESSION validation. An accepted request finishes the pending
 * session, then builds a ChronoFrame from the shared handler state. Every other case returns a
 * SESSION-category error from the dispatcher.
 */
package com.nordarex.tsdk.crypto

/**
 * Handles a request that resumes a session. An accepted session is finished
 * before the result is built; otherwise a session error is returned.
 */
class ViewBinder(
    ctx: KeyContext,
    index: IndexManager,
    dispatcher: ReflectiveDispatcher,
    pool: KeystorePool,
    cleaner: EntryRegistry
) : AbstractSessionHandler(ctx, index, dispatcher, pool, cleaner) {

    override fun handle(request: SessionRequest): EventResult {
        if (request.hasSession) {
            val sessionId = request.sessionId
            if (sessionId.isNotEmpty()) {
                val identity = IdentityStore.current()
                if (Bytes.isEqual(sessionId, identity.fingerprint) &&
                    context.validate(sessionId, KeyPurpose.SESSION)
                ) {
                    // Runs before building so pendingSession is cleared and history already
                    // extended in the shared context.
                    completeSession(request)
                    return ChronoFrame.build(context, index, pool, dispatcher, cleaner)
                }
            }
            // An empty, mismatched or invalid id all give SESSION_REJECTED.
            return dispatcher.createError(
                context,
                index,
                ErrorCategory.SESSION,
                ErrorCode.SESSION_REJECTED
            )
        }

        return dispatcher.createError(
            context,
            index,
            ErrorCategory.SESSION,
            ErrorCode.SESSION_MISSING
        )
    }

    private fun completeSession(request: SessionRequest) {
        // A null pending session throws here.
        val pending = context.pendingSession!!
        if (pending.isActive) {
            val payload = request.payload
            val identifier = payload.header.identifier
            val identity = IdentityStore.current()
            if (identifier != identity.identifier) {
                Operation.start(ChoiceModeProvider(context), NavBarTitleAction.INSTANCE)
                Operation.start(OtherDecoderProvider(context), ToggleFlagsAction.INSTANCE)
            } else if (pending.version >= 11) {
                context.history = context.history + payload.extendedData
            } else {
                // Sessions below version 11 append the other payload data
                context.history = context.history + payload.legacyData
            }
        }
        // Cleared even when the session was inactive.
        context.pendingSession = null
    }
}
