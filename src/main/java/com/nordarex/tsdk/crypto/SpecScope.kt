package com.nordarex.tsdk.crypto

/** Scopes its callers pick between; plain values. */
enum class SpecScope { DEFAULT }
