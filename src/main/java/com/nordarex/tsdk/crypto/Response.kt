package com.nordarex.tsdk.crypto

/** The response the [SecureChannel] reads is the HTTP client's. */
typealias Response = HttpResponse
