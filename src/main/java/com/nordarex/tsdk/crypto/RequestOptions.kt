package com.nordarex.tsdk.crypto

/** Options a request is sent with; DEFAULT when the caller sets none. */
class RequestOptions {
    companion object {
        @JvmField
        val DEFAULT = RequestOptions()
    }
}
