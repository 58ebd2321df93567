/*
 * Gives an instance whose methods pass their arguments unchanged to TerminalSdk's static functions
 * and return their results. This lets terminal creation, version lookup and logger setup be
 * reached through an ordinary object.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex

import android.content.Context
import com.nordarex.tsdk.api.Terminal
import com.nordarex.tsdk.api.TerminalSdk
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailure
import com.nordarex.tsdk.api.callbacks.TerminalLogger
import com.nordarex.tsdk.api.models.Endpoint
import com.nordarex.tsdk.api.models.authorization.AuthorizationGrant

internal class NordaRexTerminalSdkWrapper {
    /**
     * Terminal creation reports its outcome through onTerminal, as a terminal or a creation
     * failure, rather than through the return value.
     */
    fun createTerminal(
        context: Context,
        configuration: TerminalSdk.Configuration,
        endpoint: Endpoint,
        authorizationGrant: AuthorizationGrant,
        onTerminal: (Terminal?, TerminalCreationFailure?) -> Unit
    ) =
        TerminalSdk.createTerminal(context, configuration, endpoint, authorizationGrant, onTerminal)

    fun getVersion(): String = TerminalSdk.getVersion()

    fun setLogger(logger: TerminalLogger) {
        TerminalSdk.setLogger(logger)
    }

    /**
     * Registers a logger separately from setLogger, through the SDK's redacted-logging call.
     */
    fun setRedactedLogger(logger: TerminalLogger) {
        TerminalSdk.setRedactedLogger(logger)
    }
}
