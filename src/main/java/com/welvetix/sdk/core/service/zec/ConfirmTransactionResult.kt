package com.welvetix.sdk.core.service.zec

/**
 * The result of a confirm transaction request
 */
data class ConfirmTransactionResult(
    val SendMessageResponse: SendMessageResponse
) : ApiResult()
