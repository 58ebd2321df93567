package com.nordarex.tsdk.crypto

/**
 * Resolves the flow result for a session. When the flow yields [Result2.PROCEED] and the
 * session fails the container check, the transaction handler takes over.
 */
internal object RequestDispatcher {

    fun checkSession(args: Array<Any?>) = checkContainers(args[0] as PinPadSession4)

    // True only if the session accepts the identifier of every known container.
    private fun checkContainers(session: PinPadSession4): Any {
        val checker = listOf(
            ContainerFactory.primary() as ScrollContainer,
            ContainerFactory.secondary() as ScrollContainer,
            ContainerFactory.tertiary() as ScrollContainer
        )
        // Stops at the first rejected identifier, so later containers are not queried.
        checker.forEach {
            val result = it.identifier()
            if(!session.isSupported(result)) {
                return false
            }
        }
        return true
    }

    fun resolve(args: Array<Any?>) = resolveResult(args)

    private fun resolveResult(os: Array<Any?>): Any? {
        // Slots must hold session, merchant id, component info, pin pad type and handler, in that
        // order.
        val session = os[0] as PinPadSession4
        val merchantId = os[1] as MerchantIdInfo
        val componentInfo = os[2] as ComponentInfo
        val pinPadType = os[3] as PinPadType
        val transactionHandler = os[4] as TransactionHandler
        val result = FlowHelper.evaluate(session, pinPadType, componentInfo)
        return when(result) {
            // Only PROCEED triggers the container check; other results pass through unchanged.
            Result2.PROCEED -> if(isSessionSupported(session)) result else transactionHandler.handle(session, merchantId)
            else -> result
        }
    }

    /**
     * The cast fails unless the transaction handler also yields a Result2.
     */
    private fun dispatchInternal(session: PinPadSession4, merchantId: MerchantIdInfo, componentInfo: ComponentInfo,
                                 pinPadType: PinPadType, transactionHandler: TransactionHandler): Result2 = resolveResult(arrayOf(session,merchantId,
        componentInfo,
        pinPadType,transactionHandler)) as Result2

    private fun isSessionSupported(session: PinPadSession4): Boolean {
        // Always succeeds, because checkContainers only returns Boolean values.
        return checkContainers(session) as Boolean
    }

    fun dispatch(session: PinPadSession4, merchantId: MerchantIdInfo, componentInfo: ComponentInfo, pinPadType: PinPadType, transactionHandler: TransactionHandler): Result2 = dispatchInternal(session, merchantId, componentInfo, pinPadType, transactionHandler)
}
