/*
 * Maps TransactionParameters to a TransactionRequest. toTransactionRequest routes the parameters
 * through dispatch to buildRequest, which copies most fields unchanged and converts currency and
 * type through CurrencyCodeConverter and TransactionHandlers. A file-private counter then picks
 * between returning the request and throwing.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.models.TransactionParameters

private var paddingSeed = 1; private var callCounter = 0

object TransactionRequestMapper {
    @JvmStatic
    fun dispatch(args: Array<Any?>, p1: Int, p2: Int, p3: Int): Any? {
        return buildRequest(args)
    }

    @JvmStatic
    fun toTransactionRequest(parameters: TransactionParameters): TransactionRequest {
        return dispatch(arrayOf(parameters), 1155093104, -1155093104, System.currentTimeMillis().toInt()) as TransactionRequest
    }
}

// Counter-derived guard: with the initial counter values the throwing branch is never taken.
private fun buildRequest(args: Array<Any?>): Any? {
    val parameters = args[0] as TransactionParameters
    val amount = parameters.amount
    val amountOther = parameters.amountOther
    // Only currency and type are converted, and a result of any other type fails its cast with
    // ClassCastException.
    val currency = CurrencyCodeConverter.call(arrayOf(parameters.currency), -73840045, 73840046, System.currentTimeMillis().toInt()) as StampedValue
    val details = parameters.details
    val type = TransactionHandlers.dispatch(arrayOf(parameters.type), 582877637, -582877637, System.currentTimeMillis().toInt()) as ByteConfig
    val rrn = parameters.rrn
    val selectors = parameters.applicationFilteringSelectors
    val metadata = parameters.metadata
    val gatewayId = parameters.gatewayId
    val request = TransactionRequest(amount, amountOther, currency, details, type, rrn, selectors, metadata, gatewayId)
    // paddingSeed is never reassigned in this file, so counterMix is always 1 + 115 = 116, which
    // is even, giving mode 'R' and callCounter 116.
    val counterMix = paddingSeed + 115; callCounter = counterMix % 128
    val paddingMode = if (counterMix % 2 != 0) 'C' else 'R'
    when (paddingMode) {
        'C' -> throw NullPointerException()
        else -> return request
    }
}
