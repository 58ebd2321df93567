/*
 * Sends authenticated POST requests for tap-on-phone terminal creation, transaction confirmation
 * and event delivery to the base URL held by the configuration service. Each public method builds
 * its request through the network service's builder, uses the session access key as the
 * Authorization header, serializes a body as JSON and sends it with a newly made HTTP client. A
 * successful response is converted to the method's result type. Any other response goes through
 * the shared logging helper and becomes null, so callers see failure only as a null result. The
 * configuration service is read on every call, so a changed session key applies to the next
 * request.
 */
package com.welvetix.sdk.core.service.zec

import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.network.HttpMethod
import com.welvetix.sdk.core.service.network.HttpRequest
import com.welvetix.sdk.core.service.network.HttpResponse
import com.welvetix.sdk.core.service.network.NetworkService
import com.welvetix.sdk.plugin.taponphone.log.LogService

internal class InternalZECService(
    private val configurationService: ConfigurationService,
    private val networkService: NetworkService,
    private val logService: LogService? = null
) : ZECService {

    override suspend fun createNordaRexTerminal(request: ZECService.CreateNordaRexTerminalRequest): CreateNordaRexTerminalResult? {

        // Positional arguments fill the first six fields in declaration order; request.version
        // becomes osVersion and request.mpiVersion becomes version, while operatingSystem keeps
        // its default.
        val requestBody = TerminalRequestBody(
            request.marketplace,
            request.seller,
            request.terminalId,
            request.model,
            request.brand,
            request.manufacturer,
            osVersion = request.version,
            version = request.mpiVersion
        )

        val httpRequest = networkService.makeRequestBuilder()
            .baseUrl(configurationService.zoopNewApi)
            .path("tap-on-phone-nordarex/terminal")
            .header("Authorization", configurationService.session.accessKey)
            .method(HttpMethod.POST)
            .bodyAsJSON(requestBody)
            .build()

        val httpResponse = networkService.makeHttpClient().ask(httpRequest)

        // The cast relies on to() returning an instance of the class passed in; a non-success
        // status skips conversion entirely.
        return if (httpResponse.isSuccess()) httpResponse.to(CreateNordaRexTerminalResult::class) as CreateNordaRexTerminalResult
        else {
            logUnsuccessfulHttpRequest(httpRequest, httpResponse)
            null
        }
    }

    /**
     * operatingSystem is never passed by the caller above, so every terminal body built here
     * carries "Android".
     */
    private data class TerminalRequestBody(
        val marketplaceId: String,
        val sellerId: String,
        val terminalId: String,
        val model: String,
        val terminalBrand: String,
        val manufacturer: String,
        val operatingSystem: String = "Android",
        val osVersion: String,
        val version: String
    )

    override suspend fun changeTransactionConfirmationStatusWithNordaRex(request: ZECService.ConfirmTransactionRequest): ConfirmTransactionResult? {

        val httpRequest = networkService.makeRequestBuilder()
            .baseUrl(configurationService.zoopNewApi)
            .path("tap-on-phone-nordarex/transaction/confirm")
            .header("Authorization", configurationService.session.accessKey)
            .method(HttpMethod.POST)
            .bodyAsJSON(
                ConfirmRequestBody(
                    marketplaceId = request.marketplaceId,
                    transactionId = request.transaction,
                    sellerId = request.sellerId,
                    confirm = request.confirmed
                )
            )
            .build()

        val httpResponse = networkService.makeHttpClient().ask(httpRequest)

        return if (httpResponse.isSuccess()) httpResponse.to(ConfirmTransactionResult::class) as ConfirmTransactionResult
        else {
            logUnsuccessfulHttpRequest(httpRequest, httpResponse)
            return null
        }
    }

    override suspend fun postEvent(event: ZECService.Event): SendMessageResponse? {

        val httpRequest = networkService.makeRequestBuilder()
            .baseUrl(configurationService.zoopNewApi)
            .path("event/send")
            .header("Authorization", configurationService.session.accessKey)
            .method(HttpMethod.POST)
            .bodyAsJSON(event)
            .build()

        val httpResponse = networkService.makeHttpClient().ask(httpRequest)

        return if (httpResponse.isSuccess()) httpResponse.to(SendMessageResponse::class) as SendMessageResponse
        else {
            logUnsuccessfulHttpRequest(httpRequest, httpResponse)
            null
        }
    }

    /**
     * Builds one line from the base URL, path, status code and raw response content; when no log
     * service was given, the message is built and then dropped.
     */
    private fun logUnsuccessfulHttpRequest(request: HttpRequest, response: HttpResponse) {
        val message =
            "${request.baseUrl}/${request.path} answered with status code ${response.statusCode}: ${response.content}"
        logService?.error(
            InternalZECService::class.java.simpleName,
            message
        )
    }

    /**
     * confirm carries request.confirmed unchanged, so the caller's boolean alone decides the
     * confirmation status sent.
     */
    private data class ConfirmRequestBody(
        val marketplaceId: String,
        val transactionId: String,
        val sellerId: String,
        val confirm: Boolean
    )
}
