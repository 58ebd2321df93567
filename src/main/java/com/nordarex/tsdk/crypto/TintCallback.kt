package com.nordarex.tsdk.crypto

/**
 * Turns on the flag of the controller it is invoked with.
 */
internal object TintCallback : (DispatchController) -> Unit {
    override fun invoke(controller: DispatchController) {
        // This callback only ever passes true, so it never turns the flag off.
        controller.setEnabled(true)
    }
}
