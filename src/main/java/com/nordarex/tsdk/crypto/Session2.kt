package com.nordarex.tsdk.crypto

/** Base of the SDK's session events; each one carries its label. */
open class Session2(val label: String)
