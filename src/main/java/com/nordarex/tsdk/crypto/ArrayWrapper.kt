package com.nordarex.tsdk.crypto

import org.json.JSONArray

/** A list of values that [DecoderHandle] writes as one JSON array. */
class ArrayWrapper<T>(private val items: Iterable<T>) {
    fun toJsonArray(): JSONArray = JSONArray().also { array -> items.forEach { array.put(it) } }
}
