/*
 * Builds a TapOnPhoneError from a ZoopException using the same marker lookups and fallbacks as
 * PaymentErrorResponseKt, but it carries no transaction or reference id.
 */
package com.welvetix.sdk.plugin.taponphone.api

import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.plugin.taponphone.extension.getMessageBetween

public fun ZoopException.toTapOnPhoneError(): TapOnPhoneError {
    // Never null here: the chain ends with the raw message, or with a fixed text when message is
    // null.
    val message = this.message?.getMessageBetween("zoopDescription[", "]")
        ?: this.message?.getMessageBetween("description[", "]")
        ?: this.message ?: "Erro desconhecido!"

    val code = this.message?.getMessageBetween("code[", "]")?.toIntOrNull()
    val source = this.message?.getMessageBetween("", ":")
    val description = this.message?.getMessageBetween("description[", "]")

    return TapOnPhoneError(
        message = message,
        code = code,
        source = source,
        description = description,
    )
}
