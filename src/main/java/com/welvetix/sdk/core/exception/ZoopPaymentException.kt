/*
 * Payment failure that can carry a transaction id and an error source; the public constructor
 * leaves both null.
 */
package com.welvetix.sdk.core.exception

open class ZoopPaymentException : ZoopException {

    val transactionId: String?
    val errorSource: String?

    constructor(message: String) : super(message) {
        transactionId = null
        errorSource = null
    }

    /**
     * Internal, so only SDK code can attach these values, and either may still be null.
     */
    internal constructor(message: String, transactionId: String?, errorSource: String?) : super(message) {
        this.transactionId = transactionId
        this.errorSource = errorSource
    }
}
