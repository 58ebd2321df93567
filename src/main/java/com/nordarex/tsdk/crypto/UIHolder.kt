package com.nordarex.tsdk.crypto

/** Position of a string decoder in its input. */
class UIHolder {
    @JvmField var index: Int = 0
}
