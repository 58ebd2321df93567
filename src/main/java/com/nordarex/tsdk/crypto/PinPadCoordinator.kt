/*
 * Creates a PinPadSession3 at construction and configures it from the reader's state. It then
 * routes each action type to a flow that shares that session, the settings, the binding and one
 * InputState. NONE yields null and unlisted types throw.
 */
package com.nordarex.tsdk.crypto

/** Sets up the PIN pad session and runs the flow that matches each action type. */
class PinPadCoordinator(
    listener: Callbacks,
    settings: Settings,
    reader: StateReader,
    binding: Binding,
    handler: ExceptionHandler,
    hint: RevealHint,
    private val actionSource: ActionSource,
    private val focusSource: FocusSource,
) : BaseCoordinator<PinPadSession3>(settings, binding, handler) {

    /**
     * Kotlin runs initializers in declaration order, so this block runs before inputState exists
     * and must not use it.
     */
    init {
        setSession(PinPadSession3(listener, handler, configSource(), hint))
        session().configure(reader.getState(), sessionMode())
    }

    /**
     * One instance is kept across every handle call, so flows see each other's input.
     */
    private val inputState = InputState()

    override suspend fun handle(actionType: ActionType): EventResult? = when (actionType) {
        ActionType.ACTION -> PaymentFlow5(session(), settings(), inputState, binding(), actionSource).run()
        ActionType.EMV -> EmvTransaction(session(), settings(), inputState, binding(), configSource(), revealMessage(), focusSource).run()
        ActionType.PAYMENT -> PaymentFlow6(session(), settings(), inputState, binding(), configSource(), revealMessage(), focusSource).run()
        ActionType.NONE -> null
        else -> throw InvalidArgument(1, actionType.toString())
    }
}
