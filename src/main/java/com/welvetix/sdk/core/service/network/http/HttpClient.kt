/*
 * Declares one suspending call that turns an HttpRequest into an HttpResponse.
 */
package com.welvetix.sdk.core.service.network.http

import com.welvetix.sdk.core.service.network.HttpRequest
import com.welvetix.sdk.core.service.network.HttpResponse

interface HttpClient {
  suspend fun ask(request: HttpRequest): HttpResponse
}
