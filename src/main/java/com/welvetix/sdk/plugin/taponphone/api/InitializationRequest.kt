/*
 * Bundles the credentials needed for initialization with an optional terminal id and theme, both
 * defaulting to null.
 */
package com.welvetix.sdk.plugin.taponphone.api

data class InitializationRequest(
    val credentials: Credentials,
    val terminalId: String? = null,
    val theme: TapOnPhoneTheme? = null
) {
    data class Credentials(
        val clientId: String,
        val clientSecret: String,
        val marketplace: String,
        val seller: String,
        val accessKey: String
    )
}
