package com.nordarex.tsdk.crypto

/**
 * Updates the PINPad's settings to the defaults.
 */
internal object PositionUpdater : (PinpadController) -> Unit {

    override fun invoke(controller: PinpadController) {
        // These values match SettingsApplier's non-custom branch, so keep both in step.
        controller.setFlags(63)
        controller.setMode(PinpadMode.DEFAULT)
        controller.setStyle(PinpadStyle.DEFAULT)
    }

}
