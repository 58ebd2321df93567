package com.nordarex.tsdk.crypto

/** A value bound under a [Token]; [BindingRegistry] keys it by [key]. */
interface KeyedValue {
    fun key(): Token

    fun value(): Any?
}
