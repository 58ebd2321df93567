/*
 * Builds a CurrencyDisplaySettings from a TerminalSdk.Configuration, with dispatch and build both
 * funnelling into create. It maps the pin pad configuration to a view style, converts the custom
 * currency formatting through FormattingConverter, and copies the remaining configuration values
 * across unchanged.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.TerminalSdk
import com.nordarex.tsdk.api.models.CurrencyCustomFormatting
import java.util.Currency

internal object SettingsFactory {

    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any {
        return create(args[0] as TerminalSdk.Configuration)
    }

    @JvmStatic
    fun build(config: TerminalSdk.Configuration): CurrencyDisplaySettings {
        return create(config)
    }

    private fun create(config: TerminalSdk.Configuration): CurrencyDisplaySettings {
        val pinPadStyle = PinPadStyleMapper.toViewStyle(config.pinPadConfiguration)
        // The cast is unchecked, so a map holding other key or value types fails only later, where
        // its entries are used.
        @Suppress("UNCHECKED_CAST")
        val currencyFormatting = FormattingConverter.call(
            arrayOf<Any?>(config.currencyCustomFormatting),
            -155455749,
            155455749,
            System.currentTimeMillis().toInt()
        ) as Map<Currency, DeviceProfile>

        return CurrencyDisplaySettings(
            pinPadStyle,
            currencyFormatting,
            config.hapticFeedbackEnabled,
            config.totalElapsedTimeout,
            config.discoveryTimeout,
            config.processingTimeout,
            config.networkTimeout,
            config.beepVolume,
            config.beepOnSuccess,
            config.beepOnFailure,
            config.enableLocalAttestationForDebugBuilds
        )
    }
}
