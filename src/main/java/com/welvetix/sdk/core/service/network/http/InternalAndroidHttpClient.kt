/*
 * Sends HttpRequest values through a lazily built OkHttp client and returns the status code and
 * body text as an HttpResponse. ask builds the URL from the base URL, query map and path, copies
 * the headers, then sets the method and body before running the blocking call on the IO
 * dispatcher. Transport errors are caught and logged, not thrown, so a failed call gives a
 * response with code -1 and an empty body. One client serves every call once created.
 */
package com.welvetix.sdk.core.service.network.http

import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.network.HttpMethod
import com.welvetix.sdk.core.service.network.HttpRequest
import com.welvetix.sdk.core.service.network.HttpResponse
import com.welvetix.sdk.plugin.taponphone.log.LogService
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class InternalAndroidHttpClient internal constructor(
    private val configurationService: ConfigurationService,
    private val logService: LogService,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : HttpClient {

    /**
     * Built on first use, so the timeout is read from ConfigurationService at that point and then
     * applies to connect, read and write on every later call.
     */
    private val client by lazy {
        OkHttpClient.Builder()
            .connectTimeout(this.configurationService.timeout, TimeUnit.MILLISECONDS)
            .readTimeout(this.configurationService.timeout, TimeUnit.MILLISECONDS)
            .writeTimeout(this.configurationService.timeout, TimeUnit.MILLISECONDS)
            .build()
    }

    override suspend fun ask(request: HttpRequest): HttpResponse {
        val url = makeUrl(request)
        val requestBuilder = Request.Builder().url(url).also {
            addRequestHeader(it, request)
        }
        // Stays null when the call throws, which selects the -1 fallback on return.
        var response: HttpResponse? = null

        embedBody(requestBuilder, request)
        withContext(ioDispatcher) {
            enforceZoopException {
                // execute() blocks its thread, which is why it runs inside withContext on the IO
                // dispatcher.
                val r = client.newCall(requestBuilder.build()).execute()
                val code = r.code()
                val body = r.body()?.string() ?: ""

                response = HttpResponse(code, body)
            }
        }

        return response ?: HttpResponse(-1, "")
    }

    private fun makeUrl(request: HttpRequest): HttpUrl {
        val host = HttpUrl.parse(request.baseUrl)
        // HttpUrl.parse gives null for a base URL it cannot parse, so this throws a
        // NullPointerException before any request is sent.
        val urlBuilder = host!!.newBuilder()

        request.query.forEach {
            urlBuilder.addQueryParameter(it.key, it.value)
        }

        // Slashes at both ends are trimmed before splitting, so path "/v1/orders/" adds the
        // segments v1 and orders, each percent-encoded by addPathSegment.
        request.path.trim('/').split('/').forEach {
            urlBuilder.addPathSegment(it)
        }

        return urlBuilder.build()
    }

    private fun addRequestHeader(
        requestBuilder: Request.Builder,
        request: HttpRequest
    ) {
        request.header.forEach {
            requestBuilder.addHeader(it.key, it.value)
        }
    }

    private fun embedBody(
        requestBuilder: Request.Builder,
        request: HttpRequest
    ) {
        // A non-empty body is sent as JSON; otherwise an empty plain-text body is prepared for the
        // methods that take one.
        val requestBody = if (request.body.isNotEmpty()) {
            RequestBody.create(MediaType.parse("application/json"), request.body)
        } else {
            RequestBody.create(MediaType.parse("text/plain"), "")
        }

        when (request.method) {
            HttpMethod.GET -> requestBuilder.get()
            HttpMethod.POST -> requestBuilder.method("POST", requestBody)
            HttpMethod.PUT -> requestBuilder.method("PUT", requestBody)
            HttpMethod.DELETE -> requestBuilder.method("DELETE", requestBody)
            HttpMethod.UPDATE -> requestBuilder.method("UPDATE", requestBody)
            HttpMethod.TRACE -> requestBuilder.method("TRACE", requestBody)
            else -> Unit
        }
    }

    /**
     * Runs statement and logs any Throwable instead of rethrowing; its result is discarded, so
     * output must leave through captured variables such as response.
     */
    private inline fun <T> enforceZoopException(
        statement: () -> T
    ) {
        try {
            statement.invoke()
        } catch (e: IOException) {
            logService.log("", ZoopException(e).message.toString())
        } catch (e: IllegalStateException) {
            logService.log("", ZoopException(e, "call already executed").message.toString())
        } catch (e: Throwable) {
            logService.log("", e.message.toString())
        }
    }
}
