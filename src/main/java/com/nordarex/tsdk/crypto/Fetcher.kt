/*
 * Declares a time-bounded, paged query of entries plus submit and reset, with a helper that runs
 * one fixed query.
 */
package com.nordarex.tsdk.crypto

interface Fetcher {
    fun query(query: String, pageSize: Int, startTime: Long, endTime: Long, onResult: (List<out Entry>) -> Unit)
    fun submit(entry: Entry)
    fun reset()

    companion object

    object FetchHelper {
        @JvmStatic
        fun fetchAll(fetcher: Fetcher, onResult: (List<out Entry>) -> Unit) {
            // The callback goes straight to the fetcher, unchanged.
            fetcher.query("", 20, 2000L, 100L, onResult)
        }
    }
}
