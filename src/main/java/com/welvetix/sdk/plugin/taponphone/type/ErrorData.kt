/*
 * Holds an error's numeric code, its descriptions and the ZoopException subclass tied to that
 * error.
 */
package com.welvetix.sdk.plugin.taponphone.type

import com.welvetix.sdk.core.exception.ZoopException
import kotlin.reflect.KClass

data class ErrorData(
        val code: Int,
        val description: String,
        val zoopDescription: String? = null,
        val exception: KClass<out ZoopException>
)
