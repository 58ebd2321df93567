package com.nordarex.tsdk.crypto

/** The header list its callers read by size, name(i) and value(i): OkHttp's Headers. */
typealias JsonCodec = okhttp3.Headers
