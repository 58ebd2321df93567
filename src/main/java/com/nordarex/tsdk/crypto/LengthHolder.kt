/*
 * Builds a TransactionCancelReason from a DefaultsHolder. cancelReason puts this holder and the
 * defaults into an argument array and calls the static dispatch. Dispatch reads two byte arrays
 * from the defaults, registers them on a new WidthHolder that shares this holder's scope, and
 * wraps the result of WidthHolder.create in a BackgroundTintHolder.
 */
package com.nordarex.tsdk.crypto

class LengthHolder(private val scope: ScopeHolder) {
    companion object {
        /**
         * The selector values and the identity hash are not read here, so the result depends only
         * on args[0] and args[1].
         */
        private fun buildCancelReason(args: Array<Any?>, selectorPart: Int, selectorRest: Int, identityHash: Int): Any? {
            val length: LengthHolder = args[0] as LengthHolder
            val defaults: DefaultsHolder = args[1] as DefaultsHolder
            // The same defaults object must also be a DescriptionHolder, otherwise this cast
            // throws ClassCastException.
            val description: DescriptionHolder = defaults as DescriptionHolder

            val width: WidthHolder = WidthHolder(length.scope)
            // Both byte arrays are read from the same description and differ only in the selector
            // pair: the first pair sums to 0 and the second to 1.
            WidthHolder.register(
                width,
                EqualsHolder(
                    DescriptionHolder.dispatch(
                        arrayOf<Any?>(description), 1817377012, -1817377012,
                        System.identityHashCode(description)
                    ) as ByteArray,
                    length.scope
                ),
                RightHolder(
                    DescriptionHolder.dispatch(
                        arrayOf<Any?>(description), -1412547060, 1412547061,
                        System.identityHashCode(description)
                    ) as ByteArray,
                    length.scope
                )
            )
            // create runs only after register, on the same width instance, with 48 passed as is.
            val cancelReason: BackgroundTintHolder = BackgroundTintHolder(
                WidthHolder.create(
                    width,
                    48
                )
            )
            return cancelReason
        }

        @JvmStatic
        fun dispatch(args: Array<Any?>, selectorPart: Int, selectorRest: Int, identityHash: Int): Any? {
            return buildCancelReason(args, selectorPart, selectorRest, identityHash)
        }
    }

    /**
     * The returned BackgroundTintHolder is cast to TransactionCancelReason, so at runtime it must
     * be one or the call throws.
     */
    fun cancelReason(defaults: DefaultsHolder): TransactionCancelReason {
        return dispatch(
            arrayOf<Any?>(this, defaults), 930671355, -930671355,
            System.identityHashCode(this)
        ) as TransactionCancelReason
    }
}
