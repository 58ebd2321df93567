package com.welvetix.sdk.core.service.zec

/**
 * The result of a create my pinpad terminal request
 */
data class CreateNordaRexTerminalResult(
    val zoopTerminalId: String,
    val merchantId: String
) : ApiResult()
