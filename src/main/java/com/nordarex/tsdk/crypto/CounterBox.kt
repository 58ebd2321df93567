package com.nordarex.tsdk.crypto

/** Plain loop counter of a string-table decoder. */
class CounterBox {
    @JvmField var i: Int = 0
}
