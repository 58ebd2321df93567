package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.TransactionType

/**
 * Lookup mapping each [TransactionType] to its [ByteConfig].
 */
object TransactionHandlers {

    @JvmStatic
    fun dispatch(args: Array<Any?>, p1: Int, p2: Int, p3: Int): Any? = forType(args[0] as TransactionType)

    /**
     * Returns the [ByteConfig] for [type].
     */
    @JvmStatic
    fun forType(type: TransactionType): ByteConfig = when (type) {
        // No else branch, so adding a TransactionType value fails compilation until mapped here.
        TransactionType.PURCHASE -> ByteConfig.purchase
        TransactionType.REFUND -> ByteConfig.refund
    }
}
