package com.nordarex.tsdk.crypto

/** Something that can describe itself as text. */
interface Describable {
    fun describe(): String
}
