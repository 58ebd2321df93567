package com.nordarex.tsdk.crypto

/** A PIN pad launch request as the backend answers it: its qualifier and items, the PIN pad type applied and whether it is confirmed. */
class LaunchRequest(val qualifier: Any?, val items: List<Any?>?) {
    var pinPadType: PinPadType? = null
        private set
    var confirmed: Boolean = false
        private set

    fun applyPinPadType(type: PinPadType) { pinPadType = type }

    fun confirm() { confirmed = true }
}
