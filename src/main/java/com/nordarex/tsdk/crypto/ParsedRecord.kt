package com.nordarex.tsdk.crypto

/** A parsed payload record: its nonce, its token and the items listed under it. */
class ParsedRecord(val nonce: String, val token: String, val items: List<Any>)
