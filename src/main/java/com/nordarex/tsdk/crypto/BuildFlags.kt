package com.nordarex.tsdk.crypto

/** The SDK's build flags; their values sit in the hidden tables. */
object BuildFlags
