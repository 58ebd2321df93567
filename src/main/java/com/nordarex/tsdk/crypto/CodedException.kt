package com.nordarex.tsdk.crypto

/**
 * Exception portant un code applicatif, avec un message et une cause facultatifs.
 */
open class CodedException(
    code: Int,
    message: String? = null,
    cause: Throwable? = null
) : BaseCodedException(code, message, cause)
