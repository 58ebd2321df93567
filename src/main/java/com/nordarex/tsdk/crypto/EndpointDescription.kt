package com.nordarex.tsdk.crypto

/** Something that can describe itself in one line. */
interface EndpointDescription {
    fun describe(): String
}
