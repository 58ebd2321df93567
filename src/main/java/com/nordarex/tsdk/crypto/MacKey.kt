package com.nordarex.tsdk.crypto

/** The key a MAC is initialised with; holds its own copy of the bytes. */
class MacKey(key: ByteArray) {
    val key: ByteArray = key.copyOf()
}
