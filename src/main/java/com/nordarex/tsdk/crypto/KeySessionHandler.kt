package com.nordarex.tsdk.crypto

class KeySessionHandler(
    contextListener: ContextListener,
    callback: SessionCallback,
    stateReader: StateReader,
    actionFactory: ActionFactory,
    configSource: ConfigSource,
    sessionView: SessionView,
    styleConfig: StyleConfig,
    actionCaller: ActionCaller,
    private val entryRegistry: EntryRegistry2,
    contextOptions: ContextOptions,
    private val pinPadComponent: PinPadComponent,
    private val pinEntrySource: PinEntrySource,
) : ContextHandler<KeyContext>(callback, actionFactory, configSource, sessionView, styleConfig, actionCaller) {

    init {
        updateContext(KeyContext(contextListener, configSource, contextOptions))
        currentContext().configure(stateReader.readState(), styleConfig)
    }

    private val reflective = ReflectiveDispatcher()

    // Runs the flow that belongs to the given action; NO_OP yields no result.
    override suspend fun handleAction(actionType: ActionType): EventResult? {
        return when (actionType) {
            ActionType.BASE_FLOW -> {
                val context = currentContext()
                val callback = currentCallback()
                val dispatcher = reflective
                val registry = entryRegistry
                val component = pinPadComponent
                SuspendableBase(
                    context,
                    callback,
                    dispatcher,
                    registry,
                    component
                ).execute()
            }

            ActionType.SESSION_LOAD -> {
                val context = currentContext()
                val callback = currentCallback()
                val dispatcher = reflective
                val factory = currentActionFactory()
                val registry = entryRegistry
                SessionLoader(
                    context,
                    callback,
                    dispatcher,
                    factory,
                    registry
                ).execute()
            }

            ActionType.PIN_PAD -> {
                val context = currentContext()
                val callback = currentCallback()
                val dispatcher = reflective
                val factory = currentActionFactory()
                val caller = currentCaller()
                val registry = entryRegistry
                PinPadHandler2(
                    context,
                    callback,
                    dispatcher,
                    factory,
                    caller,
                    registry
                ).execute()
            }

            ActionType.VIEW_BINDING -> {
                val context = currentContext()
                val callback = currentCallback()
                val dispatcher = reflective
                val factory = currentActionFactory()
                val registry = entryRegistry
                ViewBinder(
                    context,
                    callback,
                    dispatcher,
                    factory,
                    registry
                ).execute()
            }

            ActionType.PIN_ENTRY -> {
                val context = currentContext()
                val callback = currentCallback()
                val dispatcher = reflective
                val view = currentView()
                val source = pinEntrySource
                PinEntryFlow(
                    context,
                    callback,
                    dispatcher,
                    view,
                    source
                ).execute()
            }

            ActionType.NO_OP -> null
            else -> throw InvalidArgument(1, actionType.toString())
        }
    }
}
