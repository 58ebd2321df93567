package com.nordarex.tsdk.crypto

/** A request body of a given [ContentType]: OkHttp's own. */
typealias HttpBody = okhttp3.RequestBody
