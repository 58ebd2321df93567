package com.nordarex.tsdk.crypto

/** One entry a [TokenProcessor] finds; its callers use no member of it. */
interface ScopeEntry
