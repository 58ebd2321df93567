/*
 * Runs one item step: an EMV processor first acts on the shared record holder, and a read result
 * from the provider, if any, is returned at once. Otherwise the code prepares the dispatcher,
 * binds both bindings, resolves a configuration and dispatches with it.
 */
package com.nordarex.tsdk.crypto

class PinEntryFlow(
    recordHolder: RecordHolder,
    base: SuspendableBase,
    dispatcher: ReflectiveDispatcher,
    private val flowA: Binding,
    private val flowB: Binding2
) : AbstractItemHandler(recordHolder, base, dispatcher) {

    private fun flowOfConfig(config: DefaultConfig): EventResult {
        val options = recordHolder().options()
        // Options are read before any record is consumed; the primary record, if found, is
        // consumed without changing the source.
        recordHolder().find(RecordKeys.primary)?.consume()
        // A secondary record, when present, switches the source handed to the dispatcher.
        var source = RecordSource.PRIMARY
        val secondary = recordHolder().find(RecordKeys.secondary)
        if (secondary != null) {
            source = RecordSource.SECONDARY
            secondary.consume()
        }
        // FIRST and SECOND differ only in the terminal, DEFAULT versus Terminal.resolve(); any
        // other config throws DispatchException with code 23 and the config's text.
        return when (config) {
            DefaultConfig.FIRST -> dispatcher().run(
                recordHolder(),
                base(),
                Terminal.DEFAULT,
                DefaultConfig.FIRST,
                source,
                options
            )

            DefaultConfig.SECOND -> dispatcher().run(
                recordHolder(),
                base(),
                Terminal.resolve(),
                DefaultConfig.SECOND,
                source,
                options
            )

            else -> throw DispatchException(
                23,
                config.toString()
            )
        }
    }

    override suspend fun run(): EventResult? {
        EmvProcessor(recordHolder(), flowB).execute()
        val abstractResult = LazyViewProvider(recordHolder()) {
            dispatcher().process(recordHolder(), base(), ReadMode.DEFAULT, ReadScope.DEFAULT)
        }.readResult()
        // A non-null result ends the step early, so preparation, binding and configuration are
        // skipped.
        if (abstractResult != null) {
            return abstractResult
        }
        // No result from the provider: prepare, bind and dispatch by the resolved configuration.
        dispatcher().prepare(recordHolder(), base())
        ItemBinder(recordHolder(), flowA, flowB).bind()
        val config = PinPadFlow4(recordHolder()).resolveConfig()
        return flowOfConfig(config)
    }
}
