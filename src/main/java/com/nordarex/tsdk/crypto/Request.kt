package com.nordarex.tsdk.crypto

import java.io.Closeable

/** A request the [SecureChannel] sends through its session: headers, url, body, method and type. */
class Request(
    private val headers: Map<String, String>,
    private val url: String,
    private val body: SecureBytes,
    private val method: String,
    private val type: RequestType
) : Closeable {

    override fun close() {
        body.close()
    }

    companion object {
        // The field is selected by first + second.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any? {
            val request = args[0] as Request
            return when (first + second) {
                2 -> request.type
                3 -> request.body
                4 -> request.method
                5 -> request.url
                6 -> request.headers
                else -> request.method
            }
        }
    }
}
