/*
 * Groups marketplace, seller, terminal and access key; only terminal is reassignable, and the
 * endpoints default to null.
 */
package com.welvetix.sdk.core.type

data class Session(
    val marketplace: String,
    val seller: String,
    var terminal: String,
    val accessKey: String,
    val lambdaEndpoint: String? = null,
    val hostEndpoint: String? = null,
    val asyncConfirmEndpoint: String? = null
)
