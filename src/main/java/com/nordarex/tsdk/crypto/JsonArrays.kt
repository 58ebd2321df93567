package com.nordarex.tsdk.crypto

import org.json.JSONArray

/** Views a JSON array as an iterable of its mapped elements. */
object JsonArrays {
    /** args[0] is the array, args[1] the mapper (array, index) -> element. */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
        jsonArrayIterable(args[0] as JSONArray, args[1] as (JSONArray, Int) -> Any?)
}
