package com.nordarex.tsdk.crypto

/** Working state of the whitelist key decoder: the position of the next character. */
class NativeToken {
    @JvmField var value: Int = 0
}
