/*
 * Android NetworkService that keeps the interface's default request builder and supplies HTTP
 * clients built from the configuration and log services.
 */
package com.welvetix.sdk.core.service.network

import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.network.http.HttpClient
import com.welvetix.sdk.core.service.network.http.InternalAndroidHttpClient
import com.welvetix.sdk.plugin.taponphone.log.LogService

internal class InternalAndroidNetworkService(
    val configurationService: ConfigurationService,
    val logService: LogService
) : NetworkService {

    override fun makeRequestBuilder(): HttpRequestBuilder {
        return super.makeRequestBuilder()
    }

    override fun makeHttpClient(): HttpClient {
        // A new client is constructed on every call; nothing is cached.
        return InternalAndroidHttpClient(configurationService, logService);
    }
}
