/*
 * Converts a ZoopException into a PaymentErrorResponse by pulling marked fields out of its message
 * text through getMessageBetween. Both public conversions share the four private helpers, so each
 * field is parsed the same way.
 */
package com.welvetix.sdk.plugin.taponphone.api

import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.exception.ZoopPaymentException
import com.welvetix.sdk.plugin.taponphone.extension.getMessageBetween

/**
 * Tries the zoopDescription marker first, then the description marker, then the raw message, and
 * uses a fixed text only when message is null, so the result is never null.
 */
private fun ZoopException.getDisplayMessage(): String {
    return message?.getMessageBetween("zoopDescription[", "]")
        ?: message?.getMessageBetween("description[", "]")
        ?: message
        ?: "Erro desconhecido!"
}

/**
 * Null when the code marker yields nothing or its content is not an integer.
 */
private fun ZoopException.getCode(): Int? {
    return message?.getMessageBetween("code[", "]")?.toIntOrNull()
}

private fun ZoopException.getSource(): String? {
    return message?.getMessageBetween("", ":")
}

private fun ZoopException.getDescription(): String? {
    return message?.getMessageBetween("description[", "]")
}

/**
 * Keeps the exception's transactionId, while the other conversion always sets it to null.
 */
public fun ZoopPaymentException.toPaymentErrorResponse(referenceId: String?): PaymentErrorResponse {
    return PaymentErrorResponse(
        transactionId = transactionId,
        referenceId = referenceId,
        message = this.getDisplayMessage(),
        code = this.getCode(),
        source = this.getSource(),
        description = this.getDescription(),
    )
}

public fun ZoopException.toPaymentErrorResponse(referenceId: String? = null): PaymentErrorResponse {
    return PaymentErrorResponse(
        transactionId = null,
        referenceId = referenceId,
        message = this.getDisplayMessage(),
        code = this.getCode(),
        source = this.getSource(),
        description = this.getDescription(),
    )
}
