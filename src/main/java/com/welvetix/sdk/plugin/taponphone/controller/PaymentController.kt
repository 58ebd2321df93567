/*
 * Runs tap-on-phone payments through the driver and reports their progress on the event bus. A
 * call to handle fires a StartPaymentEvent, then pay wraps the driver call between
 * StartPaymentProcess and CompletePaymentProcess events. The driver result's id, reference,
 * receipt and card brand are copied into the response. payByGateway uses the same wrapping for an
 * external seller.
 */
package com.welvetix.sdk.plugin.taponphone.controller

import com.welvetix.sdk.core.event.ApplicationEvent
import com.welvetix.sdk.core.exception.ZoopPaymentException
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.EventBusService
import com.welvetix.sdk.plugin.taponphone.TapOnPhonePaymentResponse
import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver
import com.welvetix.sdk.plugin.taponphone.event.StartPaymentEvent

internal class PaymentController(
    private val driver: TapOnPhoneDriver,
    private val configurationService: ConfigurationService,
    private val eventBusService: EventBusService
) {

    @Throws(ZoopPaymentException::class)
    suspend fun handle(paymentRequest: TapOnPhoneDriver.PaymentRequest): TapOnPhonePaymentResponse {
        return try {
            // The start event goes out before any driver work, so listeners see it even when the
            // payment then fails.
            fireStartPaymentEvent(paymentRequest)
            processPayment(paymentRequest)
        } catch (e: ZoopPaymentException) {
            e.printStackTrace()
            throw e
        }
    }

    private fun fireStartPaymentEvent(paymentRequest: TapOnPhoneDriver.PaymentRequest) {
        eventBusService.fire(
            StartPaymentEvent(
                paymentRequest.amount,
                paymentRequest.installments,
                paymentRequest.option
            )
        )
    }

    private suspend fun processPayment(paymentRequest: TapOnPhoneDriver.PaymentRequest): TapOnPhonePaymentResponse {
        return pay(paymentRequest)
    }

    /**
     * Unlike handle, this fires no StartPaymentEvent, only the process start and completion events
     * around the driver call.
     */
    internal suspend fun payByGateway(
        paymentRequest: TapOnPhoneDriver.PaymentRequest,
        externalSeller: ExternalSeller
    ): TapOnPhonePaymentResponse {
        try {
            eventBusService.fire(ApplicationEvent.StartPaymentProcess)
            driver.payByGateway(paymentRequest, externalSeller).let {
                return TapOnPhonePaymentResponse(it.id, it.reference, it.receipt, it.cardBrand)
            }
        } finally {
            eventBusService.fire(ApplicationEvent.CompletePaymentProcess)
        }
    }

    suspend fun activateTerminal() {
        // Reads the terminal from the session held by the configuration service at the moment of
        // the call.
        driver.activateTerminal(configurationService.session.terminal)
    }

    suspend fun pay(paymentRequest: TapOnPhoneDriver.PaymentRequest): TapOnPhonePaymentResponse {
        try {
            eventBusService.fire(ApplicationEvent.StartPaymentProcess)
            driver.pay(paymentRequest).let {
                return TapOnPhonePaymentResponse(it.id, it.reference, it.receipt, it.cardBrand)
            }
        } finally {
            // Because this runs in finally, a CompletePaymentProcess follows each
            // StartPaymentProcess fired here, whether the driver returns or throws.
            eventBusService.fire(ApplicationEvent.CompletePaymentProcess)
        }
    }
}
