package com.nordarex.tsdk.crypto

/**
 * Updates the PINPad's settings.
 */
internal class SettingsApplier(
    private val config: PinPadConfig
) : (PinpadController) -> Unit {

    /**
     * Only CUSTOM reads config; any other source gets defaults. Style is DEFAULT either way.
     */
    override fun invoke(controller: PinpadController) {
        // Falls back to the defaults unless the configuration holds custom values.
        if (config.source != SettingsSource.CUSTOM) {
            controller.setFlags(63)
            controller.setMode(PinpadMode.DEFAULT)
            controller.setStyle(PinpadStyle.DEFAULT)
        } else {
            // Flags and mode are applied as given, with no range check here.
            controller.setFlags(config.flags)
            controller.setMode(config.mode)
            controller.setStyle(PinpadStyle.DEFAULT)
        }
    }

}
