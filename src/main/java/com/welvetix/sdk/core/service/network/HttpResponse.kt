/*
 * Wraps a status code and a raw body. isSuccess accepts 200 to 299 (204 passes, 301 does not), and
 * to deserializes the content with Gson.
 */
package com.welvetix.sdk.core.service.network

import com.google.gson.Gson
import kotlin.reflect.KClass

class HttpResponse(val statusCode: Int, val content: String) {

    fun isSuccess(): Boolean {
        return statusCode in 200..299
    }

    inline fun <reified T> to(): T {
        return to(T::class) as T
    }

    fun to(klass: KClass<*>): Any {
        return Gson().fromJson(content, klass.java)
    }
}
