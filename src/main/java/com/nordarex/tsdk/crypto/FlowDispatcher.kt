/*
 * Routes each ActionType to a newly built step object that runs against the shared session, config
 * and a single TransactionFlow2, and returns that step's EventResult. At construction a
 * PinPadSession5 is created and attached to the base, and its state is then bound before the flow
 * field is initialized.
 */
package com.nordarex.tsdk.crypto

class FlowDispatcher(
    listener: PinListener,
    sessionConfig: SessionConfig,
    stateReader: StateReader,
    component: ComponentHost,
    configSource: ConfigSource,
    message: MessageSink,
    color: ColorPalette,
    hint: HintProvider,
    handler: ErrorHandler,
    private val clipSource: ClipSource,
    private val pinPadType: PinPadType
) : BaseFlow<PinPadSession5>(sessionConfig, component, configSource, message, color, handler) {

    /**
     * Kotlin runs init blocks and property initializers in declaration order, so this block runs
     * before flow is set; the session is attached before session() is used to bind the reader's
     * state and palette.
     */
    init {
        val session = PinPadSession5( listener, configSource, hint)
        attachSession(session)
        session().bindState(stateReader.state(), color)
    }

    // Created only after the session has been attached and bound.
    private val flow: TransactionFlow2 = TransactionFlow2()

    /**
     * Each call builds a fresh handler, so only flow and the session carry state from one action
     * to the next.
     */
    override suspend fun dispatch(action: ActionType): EventResult? {
        return when (action) {
            ActionType.STEP -> CoroutineStep(session(), config(), this.flow, this.clipSource).execute()
            ActionType.FETCH -> FetchCoroutine(session(), config(), this.flow, component()).execute()
            ActionType.PROCESS -> TransactionProcessor(
                session(),
                config(),
                this.flow,
                component(),
                pinPadType
            ).execute()

            ActionType.PIN_STEP -> PinPadStep(session(), config(), this.flow, component(), pinPadType).execute()
            ActionType.PIN_ENTRY -> PinEntryFlow2(
                session(),
                config(),
                this.flow,
                component(),
                message(),
                handler()
            ).execute()

            ActionType.PIN_CONTROL -> PinPadController2(
                session(),
                config(),
                this.flow,
                component(),
                pinPadType,
                handler(),
                message()
            ).execute()

            ActionType.PIN_RESOLVE -> PinPadResolver(session(), config(), this.flow).execute()
            // NONE returns null instead of failing, so callers must handle a null result; any
            // other unlisted action throws InvalidArgument with code 1 and the action's text.
            ActionType.NONE -> null
            else -> throw InvalidArgument(
                1,
                action.toString()
            )
        }
    }
}
