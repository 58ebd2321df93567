/*
 * Callback for the end of an animation; the shown caller always passes null as the error.
 */
package com.welvetix.sdk.plugin.taponphone.util.visa

interface SensoryBrandingCompletionHandler {
    fun onComplete(error: Error?)
}
