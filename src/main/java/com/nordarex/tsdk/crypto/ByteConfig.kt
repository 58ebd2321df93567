package com.nordarex.tsdk.crypto

/** The internal form of a transaction type, one instance per type. */
class ByteConfig private constructor() {
    companion object {
        val purchase = ByteConfig()
        val refund = ByteConfig()
    }
}
