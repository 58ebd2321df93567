package com.nordarex.tsdk.crypto

/** The SDK's method cache and class table under another name its Kotlin callers use. */
typealias ProtectedClasses = RuntimeLoader
