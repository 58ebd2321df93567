package com.nordarex.tsdk.crypto

/** The bit-flag property delegate under another name its Kotlin callers use. */
typealias PropertyDelegate = CipherDelegate
