package com.nordarex.tsdk.crypto

/** Two string values read from one JSON object. */
data class JsonStringPair(val first: String, val second: String)
