package com.welvetix.sdk.core.service.zec

/**
 * The result of a send message request
 */
data class SendMessageResponse(
    val ResponseMetadata: ResponseMetadata
) : ApiResult()
