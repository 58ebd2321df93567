package com.nordarex.tsdk.crypto

/** One whitelist entry read from JSON: its two string values. */
data class WhitelistEntry(val first: String, val second: String)
