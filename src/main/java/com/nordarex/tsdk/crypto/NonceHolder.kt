package com.nordarex.tsdk.crypto

/** Plain holder of the running index a decoder walks its parts with. */
class NonceHolder {
    @JvmField var nonce: Int = 0
}
