/*
 * Holds whether an error screen is shown; DEFAULT turns it on.
 */
package com.welvetix.sdk.plugin.taponphone

data class Parameters(val showErrorScreen: Boolean) {
    companion object {
       val DEFAULT = Parameters(true)
    }
}
