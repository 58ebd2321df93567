package com.nordarex.tsdk.crypto

/** The SDK's switches; both stay off until the host turns them on. */
object SdkFlags {
    /** Lets [BridgeCodec.convertIfEnabled] convert its input. */
    @JvmField @Volatile var ENABLED: Boolean = false

    /** Turns on a transaction's feedback. */
    @JvmField @Volatile var FEEDBACK_ENABLED: Boolean = false
}
