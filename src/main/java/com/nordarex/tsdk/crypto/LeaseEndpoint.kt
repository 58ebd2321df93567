package com.nordarex.tsdk.crypto

/** The endpoint [Registry] hands [NameMatcher] for an exposed name; its [Lease] is read through [dispatch]. */
class LeaseEndpoint {
    companion object {
        /** One of the SDK's hidden calls; it is not decoded here. */
        @JvmStatic
        fun dispatch(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
            throw UnsupportedOperationException()
    }
}
