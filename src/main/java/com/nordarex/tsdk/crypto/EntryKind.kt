package com.nordarex.tsdk.crypto

/** Kinds of [EntrySpec]; plain values. */
enum class EntryKind { DEFAULT, PRIMARY }
