/*
 * Defines the contract a tap-on-phone payment driver fulfils: lifecycle calls, two suspending
 * payment paths that turn a PaymentRequest into a PaymentResult, and terminal activation checks.
 */
package com.welvetix.sdk.plugin.taponphone.driver

import com.welvetix.sdk.core.type.CardBrand
import com.welvetix.sdk.core.type.Option
import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller
import com.welvetix.sdk.plugin.taponphone.api.TapOnPhoneTheme

interface TapOnPhoneDriver {
    data class PaymentResult(
        val id: String,
        val receipt: String,
        val cardBrand: CardBrand,
        val reference: String
    )

    /**
     * Input shared by both payment paths; clientMetadata defaults to null, so callers may omit it.
     */
    data class PaymentRequest(
        val amount: Long,
        val option: Option,
        val installments: Int,
        val reference: String,
        val theme: TapOnPhoneTheme,
        val clientMetadata: String? = null,
    )

    fun initialize()
    fun terminate()
    fun isInitialized(): Boolean

    suspend fun pay(paymentRequest: PaymentRequest): PaymentResult
    /**
     * Takes the same request and returns the same result type as pay, plus an ExternalSeller
     * argument.
     */
    suspend fun payByGateway(
        paymentRequest: PaymentRequest,
        externalSeller: ExternalSeller
    ): PaymentResult

    suspend fun isTerminalActive(terminal: String): Boolean
    suspend fun activateTerminal(terminal: String)
}
