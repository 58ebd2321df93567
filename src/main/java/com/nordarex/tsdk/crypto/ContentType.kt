package com.nordarex.tsdk.crypto

/** A media type such as `application/json; charset=utf-8`: OkHttp's own (`parse` answers null when malformed). */
typealias ContentType = okhttp3.MediaType
