package com.nordarex.tsdk.crypto

/** The SDK's method cache and class table under another name its callers use; it is [RuntimeLoader]. */
typealias CipherLoader = RuntimeLoader
