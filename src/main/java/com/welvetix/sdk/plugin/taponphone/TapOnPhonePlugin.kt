/*
 * Runs a tap-on-phone card payment from start to finish. On construction it stores the event bus
 * and logger in static fields that TapOnPhoneActivity reads, registers a log interceptor and
 * initializes the driver. Each payment fires a launch event, starts TapOnPhoneActivity and
 * activates the terminal through the lazily built PaymentController. It then passes the response
 * to onSuccess and shows a card-brand animation. Terminal and payment exceptions go to onError,
 * and also to an error activity when parameters.showErrorScreen is set; a FinishScreen event is
 * fired in finally on every exit.
 */
package com.welvetix.sdk.plugin.taponphone

import android.content.Intent
import com.welvetix.sdk.core.event.ApplicationEvent
import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.exception.ZoopPaymentException
import com.welvetix.sdk.core.exception.ZoopTerminalException
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.EventBusService
import com.welvetix.sdk.core.service.platform.PlatformService
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.core.type.CardBrand
import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller
import com.welvetix.sdk.plugin.taponphone.api.TapOnPhoneTheme
import com.welvetix.sdk.plugin.taponphone.api.toPaymentErrorResponse
import com.welvetix.sdk.plugin.taponphone.controller.PaymentController
import com.welvetix.sdk.plugin.taponphone.controller.PaymentRequest
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver
import com.welvetix.sdk.plugin.taponphone.log.LogPublisher
import com.welvetix.sdk.plugin.taponphone.log.LogService
import com.welvetix.sdk.plugin.taponphone.ui.CardBrandAnimationActivity
import com.welvetix.sdk.plugin.taponphone.ui.PaymentErrorActivity
import com.welvetix.sdk.plugin.taponphone.ui.TapOnPhoneActivity
import com.welvetix.sdk.plugin.taponphone.util.Validator

internal class TapOnPhonePlugin(
    private val configurationService: ConfigurationService,
    private val platformService: PlatformService,
    private val zecService: ZECService,
    private val logService: LogService,
    private val eventBusService: EventBusService,
    private val tapOnPhoneDriver: TapOnPhoneDriver,
    private val parameters : Parameters
) {
    /**
     * Built on first access, which is the first activateTerminal call, so constructing the plugin
     * does not create a PaymentController.
     */
    private val controller by lazy {
        PaymentController(
            tapOnPhoneDriver,
            configurationService,
            eventBusService
        )
    }

    /**
     * The statics are set before any payment can start because TapOnPhoneActivity is started by an
     * Intent and cannot receive these objects through its constructor; each new plugin instance
     * overwrites them.
     */
    init {
        SharedEventBus = eventBusService
        TapOnPhoneActivity.SharedEventBus  = eventBusService
        TapOnPhoneActivity.logService  = logService
        initialize()
    }
    /**
     * The theme is read from the static when a request is converted, so it affects only payments
     * started after this call.
     */
    fun configureTheme(theme: TapOnPhoneTheme){
        TapOnPhoneActivity.SharedTheme = theme
    }



    /**
     * Also called from init; each extra call registers another LogPublisher interceptor and
     * initializes the driver again.
     */
    fun initialize() {
        logService.addInterceptor(LogPublisher(configurationService, zecService, platformService))

        logService.info(
            "TapOnPhone",
            "isDeveloperMode: ${platformService.isDeveloperMode()} | isLoggedAsRoot: ${platformService.isLoggedAsRoot()} | isOnEmulator: ${platformService.isOnEmulator()} | isNfcEnabled: ${platformService.isNfcEnabled()} | isNfcHardwareAvailable: ${platformService.isNfcHardwareAvailable()} |"
        )
        tapOnPhoneDriver.initialize()
    }

    suspend fun processRequest(
        paymentRequest: PaymentRequest,
        onError: (e: ZoopException) -> Unit,
        onSuccess: (response: TapOnPhonePaymentResponse) -> Unit
    ) {
        processPaymentRequest(paymentRequest, onError, onSuccess)
    }

    /**
     * The seller is validated before any screen opens. Its plain ZoopException matches neither
     * catch, so it propagates to the caller without onError or an error screen, though finally
     * still fires FinishScreen.
     */
    internal suspend fun payByGateway(
        paymentRequest: PaymentRequest,
        externalSeller: ExternalSeller,
        onError: (e: ZoopException) -> Unit,
        onSuccess: (response: TapOnPhonePaymentResponse) -> Unit
    ) {
        try {

            checkIfExternalSellerIsValid(externalSeller)
            launchScreen(paymentRequest)
            activateTerminal()

            val response: TapOnPhonePaymentResponse =
                controller.payByGateway(toTapOnPhoneDrivePaymentRequest(paymentRequest), externalSeller)
            // onSuccess runs before the animation activity is started, so the caller gets the
            // response even if starting the screen fails.
            onSuccess(response)
            displaySuccessScreen(response.cardBrand)

        } catch (e: ZoopTerminalException) {
            onError(e)
            if (parameters.showErrorScreen)
            // Terminal exceptions pass null as the error source; payment exceptions pass their own.
            displayErrorScreen(e, null)
        } catch (e: ZoopPaymentException) {
            onError(e)
            if (parameters.showErrorScreen)
            displayErrorScreen(e, e.errorSource)
        } finally {
            fireFinishScreenEvent()
        }
    }
    /**
     * The validator returns an error message, or null when the seller is valid; a non-null message
     * is wrapped in a ZoopException and thrown.
     */
    private fun checkIfExternalSellerIsValid(externalSeller: ExternalSeller) {
        with(Validator) { externalSeller.checkDataExternalSellerValid() }?.let { ZoopException(it) }
            ?.let { throw it }
    }
    private suspend fun processPaymentRequest(
        paymentRequest: PaymentRequest,
        onError: (e: ZoopException) -> Unit,
        onSuccess: (response: TapOnPhonePaymentResponse) -> Unit
    ) {

        try {
            launchScreen(paymentRequest)
            activateTerminal()

            // handle may return null; in that case onSuccess is skipped but the success screen is
            // still launched with a null brand.
            val response: TapOnPhonePaymentResponse? =
                controller.handle(toTapOnPhoneDrivePaymentRequest(paymentRequest))
            response?.let { onSuccess(it) }
            displaySuccessScreen(response?.cardBrand)
        } catch (e: ZoopTerminalException) {
            onError(e)
            if (parameters.showErrorScreen)
            displayErrorScreen(e, null)
        } catch (e: ZoopPaymentException) {
            onError(e)
            if (parameters.showErrorScreen)
            displayErrorScreen(e, e.errorSource)
        } finally {
            fireFinishScreenEvent()
        }
    }

    /**
     * Missing installments become 0 and a missing referenceId becomes an empty string, because the
     * driver request takes non-null values.
     */
    private fun toTapOnPhoneDrivePaymentRequest(paymentRequest: PaymentRequest): TapOnPhoneDriver.PaymentRequest =
        TapOnPhoneDriver.PaymentRequest(
            amount = paymentRequest.amount,
            option = paymentRequest.option,
            installments = paymentRequest.installments ?: 0,
            reference = paymentRequest.referenceId ?: "",
            theme = TapOnPhoneActivity.SharedTheme,
            clientMetadata = paymentRequest.clientMetadata
        )


    private fun displaySuccessScreen(cardBrand: CardBrand?) {
        platformService.runOnAndroid { context ->
            val intent = Intent(context, CardBrandAnimationActivity::class.java)

            // The enum name is sent, or null when no brand is known, and the background comes from
            // the shared theme.
            intent.putExtra(
                "CARD_BRAND_EXTRA",
                cardBrand?.name
            )
            intent.putExtra("CARD_BRAND_BACKGROUND", TapOnPhoneActivity.Companion.SharedTheme.brandBackgroundColor)
            // FLAG_ACTIVITY_NEW_TASK is needed because Android requires it when an activity is
            // started from a non-Activity context.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }

    /**
     * The code is sent as a string; errorSource is the payment exception's own source, or null for
     * terminal errors.
     */
    private fun displayErrorScreen(e: ZoopException, errorSource: String?) {
        val paymentErrorResponse = e.toPaymentErrorResponse()

        platformService.runOnAndroid { context ->
            val errorScreenIntent = Intent(
                context,
                PaymentErrorActivity::class.java
            )
            errorScreenIntent.apply {
                putExtra("CODE", paymentErrorResponse.code.toString())
                putExtra("MESSAGE", paymentErrorResponse.message)
                putExtra("SOURCE", errorSource)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            context.startActivity(errorScreenIntent)
        }
    }

    private fun launchScreen(paymentRequest: PaymentRequest) {
        // The launch event is fired before the payment activity is started, so listeners learn of
        // the built-in screen first.
        eventBusService.fire(ApplicationEvent.LaunchBuiltInScreen)

        platformService.runOnAndroid { context ->
            val intent = Intent(context, TapOnPhoneActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("PAYMENT_REQUEST_EXTRA", paymentRequest)
            context.startActivity(intent)
        }
    }

    /**
     * Logs the device state at critical level, then rethrows terminal failures so the caller's
     * catch shows the error and the payment is never attempted.
     */
    private suspend fun activateTerminal() {
        logService.critical(
            "TapOnPhone",
            "activateTerminal method | isDeveloperMode: ${platformService.isDeveloperMode()} | isLoggedAsRoot: ${platformService.isLoggedAsRoot()} | isOnEmulator: ${platformService.isOnEmulator()} | isNfcEnabled: ${platformService.isNfcEnabled()} | isNfcHardwareAvailable: ${platformService.isNfcHardwareAvailable()} |"
        )
        try {
            controller.activateTerminal()
        } catch (e: ZoopTerminalException) {
            logService.critical("TapOnPhone", e.message ?: "unknown error")
            throw e
        }
    }

    /**
     * Stops only the driver; the static event bus, logger and theme keep their values.
     */
    fun terminate() {
        tapOnPhoneDriver.terminate()
        logService.info("TapOnPhone", "tap-on-phone has been successful terminated")
    }

    private fun fireFinishScreenEvent() {
        eventBusService.fire(ApplicationEvent.FinishScreen)
    }

    /**
     * SharedEventBus stays null until the first plugin instance is constructed.
     */
    companion object {
        @JvmStatic
        internal var SharedEventBus: EventBusService? = null
    }
}
