/*
 * Callable singleton making one call: it sets the passed PinpadController's style to MINIMAL.
 */
package com.nordarex.tsdk.crypto

/**
 * Updates the PINPad's style.
 */
internal object PaddingResetter : (PinpadController) -> Unit {

    override fun invoke(controller: PinpadController) {
        controller.setStyle(PinpadStyle.MINIMAL)
    }

}
