package com.nordarex.tsdk.crypto

/** The sizes of a key entry; [getKeySize] is its key size in bits. */
interface EntrySpec {
    fun getKeySize(): Int
}
