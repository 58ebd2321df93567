package com.nordarex.tsdk.crypto

/** Maps status codes to the reason text a cancellation carries. */
class ReasonCatalog(private val reasons: Map<Int, String>) {
    fun lookup(code: Int): String? = reasons[code]
}
