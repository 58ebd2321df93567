package com.nordarex.tsdk.crypto

/** The lease of an endpoint: whether it matches a candidate's key, and taking it for that key. */
interface Lease {
    fun matches(key: Any?): Boolean
    fun register(key: Any?): Boolean
}
