/*
 * Adapts a Throwable into a TextSource; the private constructor leaves wrapThrowable as the only
 * entry point.
 */
package com.nordarex.tsdk.crypto

class ErrorWrapper private constructor() {

    private class Describer(
        private val cause: Throwable
    ): TextSource {
        override fun text(): String {
            // Rebuilt on each call; a null message prints as "null" before the comma.
            return "${cause.message},${cause.stackTraceToString()}"
        }
    }

    companion object {
        @JvmStatic
        fun wrapThrowable(e: Throwable): TextSource {
            return Describer(e)
        }
    }

}
