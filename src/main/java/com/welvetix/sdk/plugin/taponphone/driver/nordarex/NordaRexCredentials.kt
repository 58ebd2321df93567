/*
 * Holds a client id and secret pair as a data class implementing TapOnPhoneDriverCredentials.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex

import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriverCredentials

data class NordaRexCredentials(
    val clientId: String,
    val clientSecret: String,
) : TapOnPhoneDriverCredentials
