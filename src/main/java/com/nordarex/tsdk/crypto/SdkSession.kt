package com.nordarex.tsdk.crypto

/** The SDK's one session; [configure] hands its flags to the hidden kernel table. */
class SdkSession {
    @Volatile var started: Boolean = false
        private set

    fun start() {
        started = true
    }

    companion object {
        @JvmField val instance: SdkSession = SdkSession()
        @JvmField val DEFAULT: SdkSession = instance

        /** Keyed entry into the hidden kernel table, which is not available. */
        @JvmStatic
        fun configure(args: Array<Any?>, key: Int, check: Int, seed: Int): Any? =
            throw UnsupportedOperationException("hidden class table")

        @JvmStatic
        fun handleError(binding: SessionBinding, message: String) = binding.onError(message)
    }
}
