package com.nordarex.tsdk.crypto

/** Activation error codes the terminal raises itself. */
internal enum class ErrorCode {
    TERMINAL_DISPOSED,
    UNEXPECTED_ERROR,
}

internal object ErrorDetailMapper {
    /** The detail of an activation error raised by [throwable]. */
    @JvmStatic
    fun fromThrowable(throwable: Throwable): Exception = throwable as? Exception ?: Exception(throwable)
}
