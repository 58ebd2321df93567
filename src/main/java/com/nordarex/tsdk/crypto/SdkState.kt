package com.nordarex.tsdk.crypto

/** Lifecycle state of the SDK a string table requires before it is used. */
enum class SdkState {
    CREATED, INITIALIZED, ACTIVE, DISPOSED;

    fun label(): String = name
}
