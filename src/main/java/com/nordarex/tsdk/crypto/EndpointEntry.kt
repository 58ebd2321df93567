package com.nordarex.tsdk.crypto

/** One endpoint entry: the two strings [SouthPacificEndpointParser] reads from its JSON object. */
internal class EndpointEntry(val first: String, val second: String)
