/*
 * A ConfigurationHandler over a fresh ConfigurationSource, whose configure does nothing and whose
 * mode is always DEFAULT.
 */
package com.nordarex.tsdk.crypto

class TerminalSdkConfigurationCompanion : ConfigurationHandler(ConfigurationSource.create(), null) {

    private val mode: ConfigurationMode = ConfigurationMode.DEFAULT

    override fun configure(
        params: Token,
        preLogin: PreLoginData
    ) {
    }

    override fun configurationMode(): ConfigurationMode = mode
}
