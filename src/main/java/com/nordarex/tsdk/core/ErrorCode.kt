package com.nordarex.tsdk.core

/** HTTP/2 error codes (RFC 7540, section 7): OkHttp's own, which carries their wire values in `httpCode`. */
typealias ErrorCode = okhttp3.internal.http2.ErrorCode
