package com.nordarex.tsdk.crypto

import okhttp3.OkHttpClient

/** The one HTTP client the SDK's reports go out on, made when first asked for. */
object SharedClient {
    @JvmStatic
    val instance: OkHttpClient by lazy { OkHttpClient() }
}
