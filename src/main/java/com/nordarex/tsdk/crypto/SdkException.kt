package com.nordarex.tsdk.crypto

open class SdkException(cause: Throwable? = null) : Exception(cause) {
    private var codeNumber: Int = -1

    /** The SDK's numbered error, with its optional detail; -1 when built from a cause. */
    open val code: Int
        get() = codeNumber

    constructor(code: Int, detail: String? = null) : this(null as Throwable?) {
        this.codeNumber = code
        this.detail = detail
    }

    var detail: String? = null
        private set

    override val message: String?
        get() = if (codeNumber == -1) super.message else if (detail == null) "$codeNumber" else "$codeNumber: $detail"
}
