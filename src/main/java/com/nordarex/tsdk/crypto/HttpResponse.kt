/*
 * Wraps an HTTP response's headers, status code and SecureBytes body, and routes every public
 * method through the companion dispatch, which picks a branch from the sum of its two integer
 * arguments. Closing passes the body to SecureBytes.dispatch with a sum of 1. Reading the body as
 * text calls it with a sum of 0 and decodes the returned bytes as UTF-8.
 */
package com.nordarex.tsdk.crypto

import java.io.Closeable

class HttpResponse(
    private val headerMap: Map<String, String>,
    private val body: SecureBytes,
    private val code: Int
) : Closeable {

    override fun close() {
        // The sum is 1, so this reaches closeBody.
        dispatch(arrayOf<Any?>(this), 1020637185, -1020637184, System.identityHashCode(this))
    }

    fun bodyAsString(): String {
        // The sum is 4, which reads the body bytes and decodes them as UTF-8.
        return dispatch(arrayOf<Any?>(this), 1292083289, -1292083285, System.identityHashCode(this)) as String
    }

    fun header(name: String): String? {
        // The sum is 0, which matches no case and falls through to headerOf.
        return dispatch(arrayOf<Any?>(this, name), 1944028478, -1944028478, System.identityHashCode(this)) as String?
    }

    fun statusCode(): Int {
        // The sum is 3, which returns the stored code boxed as Any.
        return dispatch(arrayOf<Any?>(this), -1248201154, 1248201157, System.identityHashCode(this)) as Int
    }

    @Suppress("UNCHECKED_CAST")
    fun headers(): Map<String, String> {
        // The sum is 2, which returns the stored map itself with its original key casing.
        return dispatch(arrayOf<Any?>(this), -64301324, 64301326, System.identityHashCode(this)) as Map<String, String>
    }

    companion object {
        // The operation is selected by op + key.
        @JvmStatic
        fun dispatch(args: Array<Any?>, op: Int, key: Int, hash: Int): Any? {
            return when (op + key) {
                1 -> closeBody(args)
                2 -> (args[0] as HttpResponse).headerMap
                3 -> statusCodeOf(args)
                4 -> {
                    val body = (args[0] as HttpResponse).body
                    val bytes = SecureBytes.dispatch(
                        arrayOf<Any?>(body),
                        -133586190,
                        133586190,
                        System.identityHashCode(body)
                    ) as ByteArray
                    String(bytes, Charsets.UTF_8)
                }
                else -> headerOf(args)
            }
        }

        private fun statusCodeOf(args: Array<Any?>): Any {
            val response = args[0] as HttpResponse
            return response.code
        }

        private fun headerOf(args: Array<Any?>): Any? {
            val response = args[0] as HttpResponse
            val name = args[1] as String
            // A linear scan with case-insensitive matching. When several keys differ only in case,
            // the first in the map's iteration order wins, and null is returned when none matches.
            val entry = response.headerMap.entries.firstOrNull { it.key.equals(name, ignoreCase = true) }
            return entry?.value
        }

        private fun closeBody(args: Array<Any?>): Any? {
            val response = args[0] as HttpResponse
            val body = response.body
            SecureBytes.dispatch(arrayOf<Any?>(body), -590182339, 590182340, System.identityHashCode(body))
            return null
        }
    }
}
