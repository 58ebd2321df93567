/*
 * Wraps a JSONArray as an Iterable whose elements come from mapper.
 */
package com.nordarex.tsdk.crypto

import org.json.JSONArray

fun <T> jsonArrayIterable(array: JSONArray, mapper: (JSONArray, Int) -> T): Iterable<T> =
    MappedJsonIterable(array, mapper)
