/*
 * Chooses a terminal for the requested flavor and runs the transaction handler with it, the
 * session, the merchant and the session's current state. dispatch packs the dispatcher and the
 * flavor into an array. route ignores its three ints and passes that array to handle, which
 * unpacks it.
 */
package com.nordarex.tsdk.crypto

/**
 * Runs the transaction for a [Flavor] with the terminal that belongs to it.
 */
class ActionDispatcher2(
    private val session: PinPadSession4,
    private val merchant: MerchantIdAnnotation,
    private val transaction: TransactionHandler,
) {
    /**
     * The array order matters: handle reads index 0 as the dispatcher and index 1 as the flavor.
     */
    fun dispatch(
        flavor: Flavor,
    ): Result2 = route(arrayOf<Any?>(this, flavor), -1814240478, 1814240478, System.identityHashCode(this)) as Result2

    companion object {
        @JvmStatic
        fun route(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? = handle(os)

        private fun handle(os: Array<Any?>): Any? {
            val dispatcher = os[0] as ActionDispatcher2
            val flavor = os[1] as Flavor
            // The state is read once, before the branch, and both flavors get that same value.
            val state = dispatcher.session.currentState()
            // The entry's value() is called only when find returns non-null, and its result is
            // discarded.
            val entry = dispatcher.session.find(
                ContainerProvider.dispatch(
                    arrayOf<Any?>(),
                    -229819654,
                    229819706,
                    System.currentTimeMillis().toInt(),
                ) as Container?
            )
            if (entry != null) {
                entry.value()
            }

            // FIRST uses Terminal.DEFAULT_NAVIGATION; SECOND takes whatever
            // Terminal.Companion.dispatch returns, possibly null; any other flavor throws
            // SdkException with code 23 and the flavor's text.
            return when (flavor) {
                Flavor.FIRST -> dispatcher.transaction.run(
                    dispatcher.session,
                    dispatcher.merchant,
                    Terminal.DEFAULT_NAVIGATION,
                    Flavor.FIRST,
                    state,
                )

                Flavor.SECOND -> dispatcher.transaction.run(
                    dispatcher.session,
                    dispatcher.merchant,
                    Terminal.Companion.dispatch(
                        arrayOf<Any?>(),
                        1886310200,
                        -1886310197,
                        System.currentTimeMillis().toInt(),
                    ) as Terminal?,
                    Flavor.SECOND,
                    state,
                )

                else -> throw SdkException(23, flavor.toString())
            }
        }
    }
}
