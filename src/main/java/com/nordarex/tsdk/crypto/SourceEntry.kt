package com.nordarex.tsdk.crypto

/** A source key and its index, as a [ScrollContainer] carries them. */
class SourceEntry(val key: Any?, val index: Int)
