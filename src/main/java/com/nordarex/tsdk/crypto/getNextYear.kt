package com.nordarex.tsdk.crypto

/** The SDK's method cache and class table under another name its Kotlin callers use. */
@Suppress("ClassName")
typealias getNextYear = RuntimeLoader
