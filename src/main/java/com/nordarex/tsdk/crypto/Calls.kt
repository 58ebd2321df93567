package com.nordarex.tsdk.crypto

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/** Makes the call that sends a request on a client. */
object Calls {
    @JvmStatic
    fun create(request: Request, client: OkHttpClient): Call = client.newCall(request)
}
