package com.nordarex.tsdk.crypto

/** The current state of a [TokenProcessor]; its callers use no member of it. */
interface Snapshot
