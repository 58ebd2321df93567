package com.nordarex.tsdk.crypto

/** The values a touch dispatch hands on: the id, the delay and the tag. */
interface TouchSource {
    fun id(): String?

    fun delay(): Int

    fun tag(): String?
}
