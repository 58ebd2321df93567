package com.nordarex.tsdk.crypto

/** Modes its callers pick between; plain values. */
enum class EntryMode { DEFAULT, STANDARD }
