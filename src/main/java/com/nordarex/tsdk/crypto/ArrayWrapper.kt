package com.nordarex.tsdk.crypto

import org.json.JSONArray

/**
 * A list of values that [DecoderHandle] writes as one JSON array. With a [mapper], each item is
 * written as what the mapper makes of it (a [DecoderHandle] as its JSON object).
 */
class ArrayWrapper<T>(private val items: Iterable<T>, private val mapper: ((T) -> Any?)? = null) {
    constructor(items: Array<out T>, mapper: (T) -> Any?) : this(items.asIterable(), mapper)

    fun toJsonArray(): JSONArray = JSONArray().also { array ->
        items.forEach {
            val value = if (mapper != null) mapper.invoke(it) else it
            array.put(if (value is DecoderHandle) value.toJson() else value)
        }
    }
}
