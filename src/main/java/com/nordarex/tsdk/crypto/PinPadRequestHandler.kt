/*
 * Routes terminal actions to step objects for a PIN pad session. Construction installs a
 * TerminalContext built from the listener, config source and hint provider, attaches the state
 * read from stateReader to the callbacks, and binds scrolling. Each handleAction call then builds
 * a fresh step from the current callbacks, the device handle and one shared taskDispatcher, plus
 * whatever session state, rule or pad type that step needs, and returns what its execute yields.
 */
package com.nordarex.tsdk.crypto

class PinPadRequestHandler(
    listener: TerminalListener,
    deviceHandle: DeviceHandle,
    stateReader: StateReader,
    sessionState: SessionState,
    configSource: ConfigSource,
    messageSource: MessageSource,
    colorSource: ColorSource,
    hintProvider: HintProvider,
    errorHandler: ErrorHandler,
    private val reverseRule: ReverseRule,
    private val confirmRule: ConfirmRule,
    private val pinPadType: PinPadType
) : BaseSessionHandler<TerminalContext>(deviceHandle, sessionState, configSource, messageSource, colorSource, errorHandler) {

    /**
     * The terminal context is set before raiseCallbacks is called, so the callbacks are read only
     * after the context exists.
     */
    init {
        setTerminalContext(TerminalContext(listener, configSource, hintProvider))
        raiseCallbacks().attachState(stateReader.readState(), colorSource)
        // The decoded value is cast to ScrollContainer, so construction fails with a
        // ClassCastException if the decoder returns any other type.
        bindScroll(
            stateReader,
            ValueDecoder.decodeValue(
                arrayOfNulls<Any>(0), -27164250, 27164453, System.currentTimeMillis().toInt()
            ) as ScrollContainer
        )
    }

    /**
     * Kotlin runs initializers in source order, so this is assigned only after the init block
     * above; init must not use it. Every step created by handleAction receives this same instance.
     */
    private val taskDispatcher = TaskDispatcher()

    // Runs the step that belongs to the given action; NONE has no step and yields no result.
    override suspend fun handleAction(action: ActionType): EventResult? {
        // Any constant not listed here reaches the else branch, which throws InvalidArgument with
        // code 1 and the action's name.
        when (action) {
            // Only the confirm step receives confirmRule, and only the reverse step receives
            // reverseRule.
            ActionType.CONFIRM -> return ConfirmStep(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, confirmRule
            ).execute()

            ActionType.TIMEOUT -> return TimeoutStep(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, this.sessionState()
            ).execute()

            // The session, result and session-flow steps are the only ones given pinPadType.
            ActionType.SESSION -> return SessionStep(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, this.sessionState(), this.pinPadType
            ).execute()

            ActionType.RESULT -> return ResultStep(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, this.sessionState(), this.pinPadType
            ).execute()

            // This is the only step that also receives the message source and the error handler.
            ActionType.SESSION_FLOW -> return SessionFlow2(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, this.sessionState(), this.messageSource(), this.pinPadType, this.errorHandler()
            ).execute()

            ActionType.CARD_PAYMENT -> return CardPaymentFlow(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, this.sessionState()
            ).execute()

            ActionType.REVERSE -> return ReverseStep(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, reverseRule
            ).execute()

            ActionType.CANCEL -> return CancelStep(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, this.sessionState()
            ).execute()

            ActionType.TERMINAL_SESSION -> return TerminalSession3(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, this.sessionState()
            ).execute()

            ActionType.RECEIPT -> return ReceiptStep(
                this.raiseCallbacks(),
                this.deviceHandle(),
                taskDispatcher, this.sessionState()
            ).execute()

            // Like the other branches, this creates a new flow object per call; no step object is
            // kept between calls.
            ActionType.ASYNC_PAYMENT -> return AsyncPaymentFlow(this.raiseCallbacks(), this.deviceHandle(), taskDispatcher, this.sessionState()).execute()

            ActionType.PIN_PAD -> return PinPadFlow(this.raiseCallbacks(), this.deviceHandle(), taskDispatcher, this.sessionState()).execute()

            ActionType.NONE -> return null

            else -> throw InvalidArgument(1, action.toString())
        }
    }
}
