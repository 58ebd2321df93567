/*
 * Declares a single animate method that takes a SensoryBrandingCompletionHandler, for views to
 * implement.
 */
package com.welvetix.sdk.plugin.taponphone.util

import com.welvetix.sdk.plugin.taponphone.util.visa.SensoryBrandingCompletionHandler

interface ISensoryBrandingView {
    fun animate(handler: SensoryBrandingCompletionHandler)
}
