/*
 * Starts a PIN pad session by passing its controller, toast messenger and error handler to
 * PinPadSessionHolder.launch, with false as the last argument.
 */
package com.nordarex.tsdk.crypto

class PinPadSession(
    private val controller: PinPadController,
    private val toast: ToastMessenger,
    private val errors: ErrorHandler
) {

    fun run() {
        dispatch(arrayOf(this), -677616095, 677616095, System.identityHashCode(this))
    }

    companion object {

        @JvmStatic
        fun dispatch(args: Array<Any?>, selector: Int, seed: Int, tag: Int): Any? {
            // Selector, seed and tag are ignored, so every call launches the session and returns
            // null.
            val session = args[0] as PinPadSession
            PinPadSessionHolder.launch(session.controller, session.toast, session.errors, false)
            return null
        }
    }

}
