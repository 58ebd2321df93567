/*
 * Collects HTTP request settings through chained setters that each return the same builder, then
 * turns them into an HttpRequest. Unset fields keep the defaults below: empty strings, GET, no
 * headers or query, and a timeout of Int.MAX_VALUE.
 */
package com.welvetix.sdk.core.service.network

import com.google.gson.Gson

class HttpRequestBuilder {

    private var baseUrl: String = ""
    private var path: String = ""
    private var header: MutableMap<String, String> = mutableMapOf()
    private var query: MutableMap<String, String> = mutableMapOf()
    private var timeout: Int = Int.MAX_VALUE
    private var method: HttpMethod = HttpMethod.GET
    private var body: String = ""

    fun baseUrl(url: String): HttpRequestBuilder {
        baseUrl = url
        return this
    }

    fun path(path: String): HttpRequestBuilder {
        this.path = path
        return this
    }

    fun header(key: String, value: String): HttpRequestBuilder {
        // Setting the same key again replaces the earlier value; query behaves the same way.
        header[key] = value
        return this
    }

    fun query(key: String, value: String): HttpRequestBuilder {
        query[key] = value
        return this
    }

    fun timeout(seconds_in_milli: Int): HttpRequestBuilder {
        timeout = seconds_in_milli
        return this
    }

    fun method(method: HttpMethod): HttpRequestBuilder {
        this.method = method
        return this
    }

    fun body(content: String): HttpRequestBuilder {
        body = content
        return this
    }

    fun bodyAsJSON(obj: Any): HttpRequestBuilder {
        // Replaces any body set earlier with the Gson JSON of obj.
        body = Gson().toJson(obj)
        return this
    }

    fun build(): HttpRequest {
        // The maps are copied, so later changes through this builder do not show up in the
        // returned request.
        return HttpRequest(
            baseUrl.take(baseUrl.length),
            path.take(path.length),
            header.toMutableMap(),
            query.toMutableMap(),
            timeout,
            method.let { HttpMethod.valueOf(it.name) },
            body.take(body.length)
        )
    }
}
