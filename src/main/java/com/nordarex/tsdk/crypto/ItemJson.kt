package com.nordarex.tsdk.crypto

import org.json.JSONObject

/** Writes a [JsonSourceItem] as the JSON object [ErrorReporter2] reports; its field names are hidden, so it throws. */
object ItemJson {
    @JvmStatic
    fun toJson(item: JsonSourceItem, key: String): JSONObject? =
        throw UnsupportedOperationException("hidden strings")
}
