package com.nordarex.tsdk.internal

import com.nordarex.tsdk.api.Terminal
import com.nordarex.tsdk.api.models.Endpoint
import com.nordarex.tsdk.crypto.CurrencyDisplaySettings
import com.nordarex.tsdk.crypto.NamedValue2
import com.nordarex.tsdk.crypto.SerializableSource

/**
 * Creates terminals; the SDK's internals register the instance.
 */
abstract class TerminalFactory {
    abstract fun createTerminal(
        endpoint: Endpoint,
        settings: CurrencyDisplaySettings,
        grant: NamedValue2,
        onTerminal: (Terminal?, SerializableSource?) -> Unit,
    )

    companion object {
        lateinit var instance: TerminalFactory
    }
}
