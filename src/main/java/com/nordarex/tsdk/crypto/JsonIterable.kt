package com.nordarex.tsdk.crypto

import org.json.JSONArray

/**
 * Lazy iterable over a [JSONArray] that maps each index through [transform]
 * without copying the array into a Kotlin list.
 */
class JsonIterable<T>(
    private val array: JSONArray,
    private val transform: (JSONArray, Int) -> T,
) : Iterable<T> {
    override fun iterator(): Iterator<T> = JsonIterator(array, transform)

    class JsonIterator<T>(
        private val array: JSONArray,
        private val transform: (JSONArray, Int) -> T,
    ) : Iterator<T> {
        private var position: Int = 0

        override fun hasNext(): Boolean = position < array.length()

        override fun next(): T = transform(array, position++)
    }
}
