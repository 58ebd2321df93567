/*
 * Maps a StatusMessage to a TransactionCancelReason. resolve passes itself and the message to
 * dispatch, which reads an Int through StatusMessageImpl, looks it up in the catalog and wraps the
 * result in CatalogCancelReason.
 */
package com.nordarex.tsdk.crypto

class ValueResolver(private val catalog: ReasonCatalog) {
    fun resolve(message: StatusMessage): TransactionCancelReason =
        dispatch(arrayOf<Any?>(this, message), 1802582716, -1802582716, System.identityHashCode(this)) as TransactionCancelReason

    companion object {
        private var offsetB: Int = 0
        private var offset: Int = 1

        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any {
            val resolver = os[0] as ValueResolver
            val message = os[1] as StatusMessage
            // Any StatusMessage that is not a StatusMessageImpl fails here with
            // ClassCastException.
            val impl = message as StatusMessageImpl
            val reason = CatalogCancelReason(
                resolver.catalog.lookup(
                    StatusMessageImpl.dispatch(
                        arrayOf<Any?>(impl),
                        -1698019390,
                        1698019390,
                        System.identityHashCode(impl)
                    ) as Int
                )
            )
            val i3 = offsetB + 47
            offset = i3 % 128
            val i4 = i3 % 2
            return reason
        }
    }
}
