package com.nordarex.tsdk.crypto

import kotlin.jvm.internal.FunctionReferenceImpl

internal class EventDispatchReference(session: Any) :
    FunctionReferenceImpl(1, session, TransactionSession::class.java, "", "", 0), (ReadResult) -> Unit {

    override fun invoke(p1: ReadResult) {
        (this.receiver as TransactionSession).dispatch(p1)
    }

}
