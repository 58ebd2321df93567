/*
 * Lists the HTTP verbs that an HttpRequest can carry.
 */
package com.welvetix.sdk.core.service.network

enum class HttpMethod {
    GET, POST, PUT, DELETE, UPDATE, TRACE
}
