package com.nordarex.tsdk.crypto

import java.util.UUID

/**
 * A transaction as the terminal binding starts it: the parameters with the currency and the
 * transaction type in their internal forms.
 */
class TransactionRequest(
    val amount: Long,
    val amountOther: Long?,
    val currency: StampedValue,
    val details: String?,
    val type: ByteConfig,
    val rrn: String,
    val applicationFilteringSelectors: List<String>,
    val metadata: ByteArray,
    val gatewayId: UUID?
) {
    fun reference(): String = rrn
}
