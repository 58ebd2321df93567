package com.nordarex.tsdk.crypto

class SdkException(cause: Throwable? = null) : Exception(cause) {
    /** The SDK's numbered error, with its optional detail; -1 when built from a cause. */
    var code: Int = -1
        private set

    constructor(code: Int, detail: String? = null) : this(null as Throwable?) {
        this.code = code
        this.detail = detail
    }

    var detail: String? = null
        private set

    override val message: String?
        get() = if (code == -1) super.message else if (detail == null) "$code" else "$code: $detail"
}
