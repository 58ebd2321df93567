package com.nordarex.tsdk.crypto

class FocusHandler(
    session: PinPadSession4,
    sessionContext: SessionContext,
    messageBuilder: TransactionHandler,
    private val handler: ToggleHandler,
    private val listener: EventListener
) : BaseTransactionStep(session, sessionContext, messageBuilder) {
    override suspend fun execute(): EventResult {
        bindListener()
        val requestOfflinePin = session.offlinePinRequest()

        listener.onEvent(
            OfflinePinRequestEvent(requestOfflinePin)
        )
        // Returns SUCCESS whatever the offline PIN request holds.
        return EventResult.SUCCESS
    }

    /**
     * Binds a flag provider for the session. Each update is first disabled and, when the handler is enabled,
     * re-enabled together with a nav config loader binding that resets its target.
     */
    private fun bindListener() {

        FlagStoreProvider(session).bind {
            // Disabled on every update so that, when the handler is disabled, an earlier true
            // value does not persist.
            setEnabled(false)

            // Only bind the nav config loader while the handler is enabled.
            if (handler.isEnabled()) {
                setEnabled(true)

                // A new loader is created and bound on every update while the handler is enabled.
                NavConfigLoader(session).apply {
                    bind {
                        reset()
                    }
                }
            }
        }

    }
}
