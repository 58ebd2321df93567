package com.nordarex.tsdk.crypto

/** Position of the SDK's code-point decoders in their input, with the key they started from. */
class CodePointCursor {
    @JvmField var base: Int = 0
    @JvmField var index: Int = 0
}
