/*
 * Pairs a session, the current close button and a fresh decoder.
 */
package com.nordarex.tsdk.crypto

class StepFactory(session: PinPadSession5) :
    BaseHolder<ReflectiveStringDecoder3>(
        session,
        TransactionCloseButton.current(),
        ReflectiveStringDecoder3()
    )
