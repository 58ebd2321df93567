/*
 * Holds a session, view handle and exception holder. release calls attach, which runs
 * DeviceRequest with SessionWrapperLambda3, then ChoiceModeProvider with the shared
 * SessionWrapperLambda4.
 */
package com.nordarex.tsdk.crypto

class SessionWrapper(
    private val pinPadSession: PinPadSession4,
    private val viewHandle: ViewHandle,
    private val exceptionHolder: ExceptionHolder
) {

    /**
     * SessionWrapperLambda3 reads all three accessors.
     */
    fun viewHandle(): ViewHandle {
        return viewHandle
    }

    fun pinPadSession(): PinPadSession4 {
        return pinPadSession
    }

    fun exceptionHolder(): ExceptionHolder {
        return exceptionHolder
    }

    private fun attach() {
        DeviceRequest(pinPadSession).run(SessionWrapperLambda3(this))
        ChoiceModeProvider(pinPadSession).run(SessionWrapperLambda4.instance)
    }

    fun release() {
        attach()
    }
}
