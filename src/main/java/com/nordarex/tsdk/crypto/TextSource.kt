package com.nordarex.tsdk.crypto

/** Something that yields a text. */
interface TextSource {
    fun text(): String
}
