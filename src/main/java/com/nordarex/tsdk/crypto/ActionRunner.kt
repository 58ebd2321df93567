/*
 * Wraps a PinPadSession6 built and configured at construction, then runs each requested ActionType
 * by creating a step object that shares that session, the context and one CipherEngine, and
 * returns its result. NONE returns null, while unlisted types throw SdkException with code 1.
 */
package com.nordarex.tsdk.crypto

class ActionRunner(
    listener: SessionCallbacks,
    context: SessionContext,
    stateReader: StateReader,
    transaction: TransactionData,
    configSource: ConfigSource,
    message: Message,
    color: Color,
    hint: Hint,
    errorHandler: ErrorHandler,
    private val recorder: Recorder,
    private val pinPadType: PinPadType
) : BaseAction<PinPadSession6>(context, transaction, configSource, message, color, errorHandler) {

    /**
     * The single engine instance is passed to every step this runner creates.
     */
    private val cipherEngine = CipherEngine()

    init {
        pinPadSession = PinPadSession6(listener, configSource, hint)
        // The state is read only once, here; stateReader is not kept as a field.
        pinPadSession.configure(stateReader.state, color)
    }

    /**
     * Each call creates a new step object and suspends until its execute result is ready.
     */
    override suspend fun process(type: ActionType): EventResult? = when (type) {
        ActionType.SEND        -> SendRequest(pinPadSession, context, cipherEngine, recorder).execute()
        ActionType.FINISH      -> FinishRequest(pinPadSession, context, cipherEngine, transaction).execute()
        ActionType.PROCESS     -> ProcessStep(pinPadSession, context, cipherEngine, transaction, pinPadType).execute()
        ActionType.TRANSACTION -> PinPadTransaction(pinPadSession, context, cipherEngine, transaction, pinPadType).execute()
        ActionType.RESULT      -> ResultStep2(pinPadSession, context, cipherEngine, transaction, message, errorHandler, pinPadType).execute()
        ActionType.REVERSAL    -> ReversalStep(pinPadSession, context, cipherEngine, transaction, message, errorHandler, pinPadType).execute()
        ActionType.CARD_READ   -> CardReadStep(pinPadSession, context, cipherEngine, transaction).execute()
        // Returns null without touching the session.
        ActionType.NONE        -> null
        else                   -> throw SdkException(1, type.toString())
    }
}
