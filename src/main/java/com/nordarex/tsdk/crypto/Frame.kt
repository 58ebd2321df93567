package com.nordarex.tsdk.crypto

/** One error frame handed to the [Bridge]: its code, message, cause, log level and extra data. */
class Frame(
    @JvmField val code: Int,
    @JvmField val message: String?,
    @JvmField val cause: Throwable?,
    @JvmField val level: Int,
    @JvmField val data: Any?,
)
