package com.nordarex.tsdk.crypto

/** A part of the SDK that is started once and holds a key binding. */
interface SdkComponent {
    fun initialize(): InitResult

    fun getBinding(): Binding
}
