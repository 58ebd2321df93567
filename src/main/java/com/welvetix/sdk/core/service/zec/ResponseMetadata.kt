/*
 * Carries a request identifier as one kind of API result.
 */
package com.welvetix.sdk.core.service.zec

public data class ResponseMetadata(
    val RequestId: String
) : ApiResult()
