/*
 * Starting values for the SDK settings; ConfigurationService copies them, then its init replaces
 * every one except timeout from build flags.
 */
package com.welvetix.sdk.core

import com.welvetix.sdk.core.type.Environment
import com.welvetix.sdk.core.type.LogLevel

object Defaults {
    const val strictMode: Boolean = true
    /**
     * 40 * 1000L gives 40000, and the L suffix keeps the product a Long.
     */
    const val timeout: Long = 40 * 1000L
    val environment: Environment = Environment.Production
    val logLevel: LogLevel = LogLevel.None
}
