package com.nordarex.tsdk.crypto

/** The values a touch dispatch hands on: the id, the delay and the tag. */
interface TouchSource {
    fun id(): Any?

    fun delay(): Int

    fun tag(): Any?
}
