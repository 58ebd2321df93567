package com.nordarex.tsdk.crypto

/** The host app's version with the title and subtitle shown for it. */
data class AppDescription(val version: String?, val title: String, val subtitle: String)
