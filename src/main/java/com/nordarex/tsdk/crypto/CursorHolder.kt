package com.nordarex.tsdk.crypto

/** Position of the SDK's table decoders in their input. */
class CursorHolder {
    @JvmField var index: Int = 0
    @JvmField var position: Int = 0
}
