package com.nordarex.tsdk.impl

import org.json.JSONObject

/**
 * Reads the [TokenFields] from the JSON part of an [EncodedPayload]'s token.
 */
object TokenParser {
    /**
     * The token's field names are hidden strings; they are not decoded in this build, so no token can be parsed.
     */
    @JvmStatic
    fun parse(json: JSONObject): TokenFields {
        throw UnsupportedOperationException()
    }
}
