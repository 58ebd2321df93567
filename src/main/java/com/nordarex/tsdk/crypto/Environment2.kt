package com.nordarex.tsdk.crypto

/** Where a session activation failed: at the server or on the way to it. */
enum class Environment2 {
    SERVER, NETWORK;

    fun getCode(): Int = ordinal
}
