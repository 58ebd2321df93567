/*
 * Implements TapOnPhoneDriver for NordaRex by forwarding terminal status, activation and shutdown
 * to a NordaRexTerminalActivator, and payments to a NordaRexPayer. The default payer is built
 * around the same activator instance, so both work on one shared terminal state. Initialization is
 * a no-op.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex

import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.EventBusService
import com.welvetix.sdk.core.service.platform.PlatformService
import com.welvetix.sdk.core.service.preferences.PreferencesRepository
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller
import com.welvetix.sdk.plugin.taponphone.api.PinPadType
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver
import com.welvetix.sdk.plugin.taponphone.log.LogService

/**
 * Default arguments may refer to earlier parameters. A caller that injects only a custom
 * terminalActivator therefore still gets a default payer wired to that injected activator.
 */
internal class NordaRexTapOnPhoneDriver(
    private val configurationService: ConfigurationService,
    private val logService: LogService,
    private val platformService: PlatformService,
    private val zecService: ZECService,
    private val preferencesRepository: PreferencesRepository,
    private val eventBusService: EventBusService,
    private val credentials: NordaRexCredentials,
    private val pinPadType: PinPadType?,
    private val terminalActivator: NordaRexTerminalActivator =
        NordaRexTerminalActivator(
            configurationService,
            zecService,
            logService,
            platformService,
            preferencesRepository,
            eventBusService,
            credentials,
            pinPadType
        ),
    private val payer: NordaRexPayer =
        NordaRexPayer(
            configurationService,
            zecService,
            logService,
            preferencesRepository,
            platformService,
            eventBusService,
            terminalActivator
        )
) : TapOnPhoneDriver {

    /**
     * Always true, and initialize does nothing, so callers need no setup step before activation or
     * payment.
     */
    override fun isInitialized(): Boolean = true

    override fun initialize() {
        // Do nothing
    }

    /**
     * terminalId is ignored: the answer is the activator's single flag, whichever id is asked
     * about.
     */
    override suspend fun isTerminalActive(terminalId: String): Boolean =
        terminalActivator.isAlreadyActive

    override suspend fun activateTerminal(terminalId: String) {
        terminalActivator.activateTerminal(terminalId)
    }

    override suspend fun pay(paymentRequest: TapOnPhoneDriver.PaymentRequest): TapOnPhoneDriver.PaymentResult =
        payer.pay(paymentRequest)

    override suspend fun payByGateway(
        paymentRequest: TapOnPhoneDriver.PaymentRequest,
        externalSeller: ExternalSeller,
    ): TapOnPhoneDriver.PaymentResult = payer.payByGateway(paymentRequest, externalSeller)

    /**
     * Shutting down the driver deactivates the shared terminal that the payer also relies on.
     */
    override fun terminate() {
        terminalActivator.deactivateTerminal()
    }
}
