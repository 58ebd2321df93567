/*
 * Runs one transaction step: it initializes the session, starts the status checks, then asks
 * CacheLoader to decode a result. A non-null decoded result is returned as is. Otherwise the step
 * prepares the session, writes a new record and returns whatever ActionResolver dispatches.
 */
package com.nordarex.tsdk.crypto

internal class CacheSession(
    session: PinPadSession4,
    handlerPayload: TransactionHandler,
    holder: FlowConfigHolder,
    private val stepVector: Binding,
    private val handlerPart: StepNotifier,
    private val errorReporter: ErrorReporter,
    private val cacheStore: CacheStore,
    private val settings: DeviceSettings,
) : BaseTransactionStep(session, handlerPayload, holder) {
    override suspend fun run(): EventResult<*>? {
        SessionInitializer(sessionAccessor).initialize()
        ViewCache(
            sessionAccessor,
            settings,
            PayloadValidator(sessionAccessor.verificationKey()),
        ).start()
        val loaderCtx = CacheLoader(sessionAccessor, handlerAccessor, holderAccessor, errorReporter, cacheStore)
        val loaded = loaderCtx.decode()
        // A null from decode selects the slower path: preparation, then storing, then dispatch, in
        // that order.
        if (loaded == null) {
            PreparationTask(sessionAccessor, handlerPart, errorReporter).execute()
            StoreWriter(sessionAccessor).write()
            return ActionResolver(sessionAccessor, stepVector).dispatch()
        }
        return loaded
    }
}
