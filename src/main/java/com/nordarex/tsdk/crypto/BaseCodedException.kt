package com.nordarex.tsdk.crypto

/** An exception carrying an application [code], with an optional message and cause. */
open class BaseCodedException(
    val code: Int,
    message: String? = null,
    cause: Throwable? = null
) : Exception(message, cause)
