package com.nordarex.tsdk.crypto

import org.json.JSONArray

/** Iterates a JSON array, mapping each index through [mapper]. */
class MappedJsonIterable<T>(
    private val array: JSONArray,
    private val mapper: (JSONArray, Int) -> T
) : Iterable<T> {
    override fun iterator(): Iterator<T> = object : Iterator<T> {
        private var index = 0
        override fun hasNext(): Boolean = index < array.length()
        override fun next(): T {
            if (!hasNext()) throw NoSuchElementException()
            return mapper(array, index++)
        }
    }
}
