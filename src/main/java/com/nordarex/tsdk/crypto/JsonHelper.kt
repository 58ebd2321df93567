package com.nordarex.tsdk.crypto

import org.json.JSONObject

/** Reads optional fields of the backend's JSON answers. */
object JsonHelper {
    /** The string under [key], or null when it is absent or JSON null. */
    @JvmStatic
    fun getStringOrNull(obj: JSONObject, key: String): String? =
        if (obj.has(key) && !obj.isNull(key)) obj.getString(key) else null

    /** The strings of the array under [key]; an absent or null array gives an empty list. */
    @JvmStatic
    fun getStringList(obj: JSONObject, key: String): List<String> {
        val array = obj.optJSONArray(key) ?: return emptyList()
        return List(array.length()) { array.getString(it) }
    }
}
