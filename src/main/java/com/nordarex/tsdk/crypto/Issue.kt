package com.nordarex.tsdk.crypto

/** A problem [Callbacks] reports; describe gives its text. */
interface Issue {
    fun describe(): String
}
