/*
 * Holds the SDK's mutable runtime settings, seeded from Defaults and then overridden at
 * construction by build flags. Debug builds get Staging without strict mode, other builds get
 * Production with strict mode, and the log flag picks Debug or None. The session starts as four
 * empty strings and feeds zoopNewApi, which is recomputed on every read, so later changes to the
 * session or environment change the returned host.
 */
package com.welvetix.sdk.core.service.configuration

import com.welvetix.sdk.core.Defaults
import com.welvetix.sdk.core.type.Environment
import com.welvetix.sdk.core.type.LogLevel
import com.welvetix.sdk.core.type.Session
import com.welvetix.sdk.plugin.taponphone.util.BuildConfigWrapper

internal class ConfigurationService (
    buildConfigWrapper: BuildConfigWrapper = BuildConfigWrapper()
){
    var logLevel: LogLevel = Defaults.logLevel
    var timeout: Long = Defaults.timeout
    var isStrictMode: Boolean = Defaults.strictMode
    var environment: Environment = Defaults.environment

    var session: Session = Session("", "", "", "")

    /**
     * Custom getter with no backing field, so each access calls the private function again.
     */
    val zoopNewApi: String get() = zoopNewApi()

    // Prefers the session's non-empty lambda endpoint, otherwise the environment's default host
    private fun zoopNewApi(): String {
        // takeIf turns "" into null, so an empty or missing endpoint falls through to the host
        // lookup; for example, "" with Staging returns the staging URL.
        val lambdaEndpoint = session.lambdaEndpoint?.takeIf { it.isNotEmpty() }
        if (lambdaEndpoint != null) {
            return lambdaEndpoint
        }
        return if (environment == Environment.Production) "https://payments.api.example" else "https://payments.api.staging.example"
    }

    /**
     * Runs after the property initializers above, so these assignments replace the Defaults
     * values, while timeout keeps its default.
     */
    init {
        if (buildConfigWrapper.DEBUG) {
            environment = Environment.Staging
            isStrictMode = false
        } else {
            environment = Environment.Production
            isStrictMode = true
        }

        if (buildConfigWrapper.ANDROID_LOG_ENABLED) {
            logLevel = LogLevel.Debug
        } else {
            logLevel = LogLevel.None
        }
    }
}
