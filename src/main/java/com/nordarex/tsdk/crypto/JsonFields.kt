@file:JvmName("JsonFields")

package com.nordarex.tsdk.crypto

import org.json.JSONObject

/*
 * Типобезопасные обёртки над org.json.JSONObject.
 */

/**
 * Кладёт [value] под ключом [name], только если значение не null.
 */
fun JSONObject.putIfNotNull(name: String, value: Any?): JSONObject = value?.let { put(name, it) } ?: this

fun JSONObject.getStringOrNull(name: String): String? = optStringOrNull(name, null)

/**
 * Возвращает null, если ключа нет или значение равно JSON null; иначе строку
 * или строковое представление значения. [fallback] не используется.
 */
private fun JSONObject.optStringOrNull(name: String, fallback: String?): String? {
    if (!has(name)) return null
    if (isNull(name)) return null
    val value = get(name)
    // Non-string values come back as text, so 42 gives "42".
    return value as? String ?: value.toString()
}

fun <T> JSONObject.getList(name: String, mapEntry: (JSONObject) -> T): List<T> {
    // A missing key also counts as null here, so absent or JSON null gives an empty list. A value
    // that is not an array makes getJSONArray throw.
    if (isNull(name)) return ArrayList()
    val arr = getJSONArray(name)
    val result = ArrayList<T>()
    for (index in 0 until arr.length()) {
        // Throws if any element is not a JSON object.
        result.add(mapEntry(arr.getJSONObject(index)))
    }
    return result
}

fun JSONObject.getIntList(name: String): List<Int> {
    if (isNull(name)) return ArrayList()
    val arr = getJSONArray(name)
    val result = ArrayList<Int>()
    var i = 0
    while (i < arr.length()) {
        result.add(arr.getInt(i))
        i++
    }
    return result
}

fun JSONObject.getStringList(name: String): List<String> {
    if (isNull(name)) return ArrayList()
    val arr = getJSONArray(name)
    val result = ArrayList<String>()
    var i = 0
    while (i < arr.length()) {
        result.add(arr.getString(i))
        i++
    }
    return result
}

/**
 * Извлекает строку поля, декодирует её и возвращает байты.
 */
fun JSONObject.getBytes(name: String): ByteArray {
    // Throws if the key is missing, and !! throws if decode yields null.
    return Codecs.decode(getString(name))!!.toByteArray()
}
