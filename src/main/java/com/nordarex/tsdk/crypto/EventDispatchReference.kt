package com.nordarex.tsdk.crypto

/** The bound reference TransactionSession::dispatch, as a function of the read result. */
internal class EventDispatchReference(private val session: Any) : (ReadResult) -> Unit {

    override fun invoke(p1: ReadResult) {
        (session as TransactionSession).dispatch(p1)
    }

}
