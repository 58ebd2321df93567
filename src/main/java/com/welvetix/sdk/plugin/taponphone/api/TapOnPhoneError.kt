/*
 * Parsed error fields; toString joins them as source - code - message - description, and any null
 * field prints as null.
 */
package com.welvetix.sdk.plugin.taponphone.api

public data class TapOnPhoneError(
    val message: String?,
    val code: Int?,
    val source: String?,
    val description: String?,
) {
    override fun toString(): String {
        return "$source - $code - $message - $description"
    }
}
