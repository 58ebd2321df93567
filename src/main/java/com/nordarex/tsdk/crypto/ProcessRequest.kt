/*
 * Request type tagged with PROCESS_RESULT that carries a TransactionRequest, exposed read-only.
 */
package com.nordarex.tsdk.crypto

class ProcessRequest(private val request: TransactionRequest) : RequestType(ConfigFlags.PROCESS_RESULT) {
    val transactionRequest: TransactionRequest
        get() = request
}
