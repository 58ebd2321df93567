package com.nordarex.tsdk.crypto

import org.json.JSONArray

/** A list of values that [DecoderHandle] writes as one JSON array. */
class ArrayWrapper<T>(private val items: Iterable<T>) {
    private var toHandle: ((T) -> DecoderHandle)? = null

    /** Each item is written as the JSON object of the handle [toHandle] builds from it. */
    constructor(items: Array<T>, toHandle: (T) -> DecoderHandle) : this(items.asList()) {
        this.toHandle = toHandle
    }

    fun toJsonArray(): JSONArray = JSONArray().also { array ->
        items.forEach { item -> array.put(toHandle?.let { it(item).toJson() } ?: item) }
    }
}
