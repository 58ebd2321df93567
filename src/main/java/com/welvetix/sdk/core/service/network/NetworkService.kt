/*
 * Creates request builders, a new one per call by default, and HTTP clients.
 */
package com.welvetix.sdk.core.service.network

import com.welvetix.sdk.core.service.network.http.HttpClient

interface NetworkService {
    fun makeRequestBuilder(): HttpRequestBuilder {
        return HttpRequestBuilder()
    }
    fun makeHttpClient(): HttpClient
}
