package com.nordarex.tsdk.crypto

/** Working state of the tint config string decoder: its seed and the position of the next character. */
@Suppress("ClassName")
class xBounce {
    @JvmField var seed: Int = 0
    @JvmField var renderIndex: Int = 0
}
