package com.nordarex.tsdk.crypto

import org.json.JSONException
import org.json.JSONObject

/** A finished HTTP exchange as the SDK's clients see it: status code, headers, body text and its type. */
class ConnectionResult(
    private val statusCode: Int,
    private val headers: Map<String, String>,
    private val body: String?,
    private val contentType: ContentType?,
) {
    fun statusCode(): Int = statusCode

    fun headers(): Map<String, String> = headers

    fun body(): String? = body

    fun contentType(): ContentType? = contentType

    /** The body text, empty when there is none. */
    fun text(): String = body ?: ""

    /** The body as a JSON object, or null when it is empty or not a JSON object. */
    fun toJson(): JSONObject? =
        try {
            if (body.isNullOrEmpty()) null else JSONObject(body)
        } catch (e: JSONException) {
            null
        }

    companion object {
        /** Keyed entry used by the clients: args[0] is the result, and its body text comes back. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? =
            (args[0] as ConnectionResult).body
    }
}
