/*
 * Exposes two build flags as getters that always return false.
 */
package com.welvetix.sdk.plugin.taponphone.util

class BuildConfigWrapper {
    val DEBUG: Boolean
        get() = false
    val ANDROID_LOG_ENABLED: Boolean
        get() = false
}
