/*
 * Exposes tap-on-phone payments to a host app by building or receiving the SDK services, preparing
 * a payment driver and plugin in initialize, and then forwarding payment requests to that plugin.
 * Construction must come first, then initialize, and only then pay or payByGateway. initialize
 * writes a Session into configurationService and sets isPluginInitialized, and both payment
 * methods read that flag before doing anything else. Exceptions and plugin responses are turned
 * into the public callback types, so callers receive results through onApproved or onError rather
 * than through thrown errors.
 */
package com.welvetix.sdk.plugin.taponphone.api

import android.content.Context

import com.welvetix.sdk.core.exception.ZoopCapabilityException
import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.exception.ZoopPaymentException
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.EventBusService
import com.welvetix.sdk.core.service.eventbus.InternalEventBusService
import com.welvetix.sdk.core.service.network.InternalAndroidNetworkService
import com.welvetix.sdk.core.service.network.NetworkService
import com.welvetix.sdk.core.service.platform.InternalAndroidPlatformService
import com.welvetix.sdk.core.service.platform.PlatformService
import com.welvetix.sdk.core.service.preferences.PreferencesRepository
import com.welvetix.sdk.core.service.preferences.PreferencesServiceImpl
import com.welvetix.sdk.core.service.zec.InternalZECService
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.core.type.Session
import com.welvetix.sdk.plugin.taponphone.InternalTapOnPhoneError
import com.welvetix.sdk.plugin.taponphone.Parameters
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NOT_INITIALIZED
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_TRANSACTION_AMOUNT_EXCEEDED
import com.welvetix.sdk.plugin.taponphone.TapOnPhonePaymentResponse
import com.welvetix.sdk.plugin.taponphone.TapOnPhonePlugin
import com.welvetix.sdk.plugin.taponphone.capability.CapabilitiesService
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver
import com.welvetix.sdk.plugin.taponphone.driver.nordarex.NordaRexCredentials
import com.welvetix.sdk.plugin.taponphone.driver.nordarex.NordaRexTapOnPhoneDriver
import com.welvetix.sdk.plugin.taponphone.log.AndroidLogger
import com.welvetix.sdk.plugin.taponphone.log.InternalLogService
import com.welvetix.sdk.plugin.taponphone.log.LogPublisher
import com.welvetix.sdk.plugin.taponphone.log.LogService
import com.welvetix.sdk.plugin.taponphone.util.BuildConfigWrapper
import com.welvetix.sdk.plugin.taponphone.util.Validator

import java.lang.ref.WeakReference
import java.util.UUID

class TapOnPhone {

    /**
     * Set to true only at the end of a successful initialize and reset to false when initialize
     * catches a failure. A throw from validateCredentials leaves it as it was. Both payment
     * methods refuse to run while it is false.
     */
    private var isPluginInitialized = false

    /**
     * This constructor must be used for common purpose.
     *
     * @param context android context.
     * @param parameters plugin optional parameters.
     */
    constructor(context: Context, parameters: Parameters? = null) {
        // A WeakReference keeps the Context without holding it strongly. initializeServices
        // dereferences it with !!, which cannot fail here because the constructor parameter still
        // holds the Context.
        this.context = WeakReference(context)
        // When no parameters are given, Parameters.DEFAULT is used. The plugin created in
        // initialize receives this value.
        this.parameters = parameters ?: Parameters.DEFAULT

        // This must run after the context assignment because the preferences and platform services
        // are built from context.
        initializeServices()
    }

    private lateinit var context: WeakReference<Context?>

    /**
     * Only used when you wish to test the plugin using a fake driver.
     * Note that if you create a driver, Parameters will be ignored because the driver must be created with the parameters also.
     * The driver will handle this for you.
     *
     * @param driver TapOnPhoneDriver injected to handle communication with the payment terminal SDK.
     */
    internal constructor(
        preferencesRepository: PreferencesRepository,
        configurationService: ConfigurationService,
        eventBusService: EventBusService,
        logService: LogService,
        zecService: ZECService,
        networkService: NetworkService,
        platformService: PlatformService,
        capabilitiesService: CapabilitiesService,
        driver: TapOnPhoneDriver? = null,
        buildConfigWrapper: BuildConfigWrapper = BuildConfigWrapper(),
    ) {
        // The test constructor never calls initializeServices, so context stays uninitialized and
        // every service must be supplied here. If driver is null, initialize still creates the
        // concrete driver through setupDriver.
        this.preferencesRepository = preferencesRepository
        this.configurationService = configurationService
        this.eventBusService = eventBusService
        this.logService = logService
        this.zecService = zecService
        this.networkService = networkService
        this.platformService = platformService
        this.capabilitiesService = capabilitiesService
        this.driver = driver
        this.buildConfigWrapper = buildConfigWrapper
        // The test constructor has no parameters argument, so it always uses the defaults.
        this.parameters = Parameters.DEFAULT
    }

    /**
     * Only the test constructor replaces this default instance.
     */
    private var buildConfigWrapper: BuildConfigWrapper = BuildConfigWrapper()
    private lateinit var preferencesRepository: PreferencesRepository
    private lateinit var configurationService: ConfigurationService
    private lateinit var eventBusService: EventBusService
    private lateinit var logService: LogService
    private lateinit var zecService: ZECService
    private lateinit var networkService: NetworkService
    private lateinit var platformService: PlatformService
    private lateinit var capabilitiesService: CapabilitiesService
    /**
     * This value is handed to the plugin once, when initialize creates it. Changing it afterwards
     * does not affect an existing plugin.
     */
    private lateinit var parameters: Parameters
    /**
     * Property initializers run before either constructor body, so this null does not overwrite a
     * driver injected by the test constructor.
     */
    private var driver: TapOnPhoneDriver? = null
    /**
     * Stays null until initialize or setPlugin assigns it. The payment methods use !! on it only
     * after checking isPluginInitialized.
     */
    private var plugin: TapOnPhonePlugin? = null

    /**
     * Each service is built only if nothing has assigned it yet. The order follows the
     * dependencies: configuration comes before logging, logging before network, and network before
     * ZEC, and the capabilities service needs both configuration and platform.
     */
    private fun initializeServices() {
        if (!::preferencesRepository.isInitialized) {
            // Reading the context here at construction time cannot return null, because the
            // caller's Context is still referenced.
            preferencesRepository = PreferencesRepository(
                preferencesService = PreferencesServiceImpl(
                    context = context.get()!!
                )
            )
        }

        if (!::configurationService.isInitialized) {
            configurationService = ConfigurationService()
        }

        if (!::eventBusService.isInitialized) {
            eventBusService = InternalEventBusService()
        }

        if (!::logService.isInitialized) {
            logService = InternalLogService(
                logger = AndroidLogger(),
                configuration = configurationService
            )
        }

        if (!::networkService.isInitialized) {
            networkService = InternalAndroidNetworkService(
                configurationService = configurationService,
                logService = logService
            )
        }

        if (!::platformService.isInitialized) {
            // The platform service receives the WeakReference itself, not the unwrapped Context.
            platformService = InternalAndroidPlatformService(context = context)
        }

        if (!::zecService.isInitialized) {
            zecService = InternalZECService(
                configurationService = configurationService,
                networkService = networkService,
                logService = logService
            )
        }

        if (!::capabilitiesService.isInitialized) {
            capabilitiesService = CapabilitiesService(
                configurationService = configurationService,
                platformService = platformService
            )
        }

        // The interceptor is added unconditionally each time this method runs. The public
        // constructor runs it once per instance.
        logService.addInterceptor(
            LogPublisher(
                configurationService = configurationService,
                zecService = zecService,
                platformService = platformService
            )
        )
    }

    /**
     * Only used when you wish to test the plugin using a fake plugin.
     *
     * @param plugin TapOnPhonePlugin injected
     */
    internal fun setPlugin(plugin: TapOnPhonePlugin) {
        // A plugin set before initialize is kept, because initialize only builds one when plugin
        // is null.
        this.plugin = plugin
    }

    /**
     * Terminates the driver, if one has been set up.
     */
    fun deactivateTerminal() {
        // Does nothing before initialize has created a driver. It does not reset
        // isPluginInitialized or clear the plugin.
        driver?.terminate()
    }

    /**
     * This method is only used to initialize the plugin components.
     * There is no reason to call this method twice or more times, as it is not thread safe.
     * If the driver or plugin were created at the constructor, it will be not recreated.
     * You must use this method the most quick after you can, in background of the application.
     * After the method finalizes successfully, the plugin is ready to process payments.
     *
     * @param request initialization data.
     * @param onSuccess if initialize has succeeded.
     * @param onError if initialize has failed.
     */
    fun initialize(
        request: InitializationRequest,
        onSuccess: () -> Unit,
        onError: (TapOnPhoneError) -> Unit
    ) {
        // This check runs outside the try block, so a missing field throws straight to the caller
        // and onError is not invoked.
        validateCredentials(request.credentials)
        // The session is stored before the capability evaluation and driver setup, so those steps
        // already see the new marketplace, seller and terminal.
        setValidSession(request)

        try {
            // A failed capability evaluation throws and lands in the catch block below, leaving
            // the flag false.
            capabilitiesService.evaluate()
            // A driver that was injected or built by an earlier initialize is reused. A second
            // call therefore only refreshes the session and theme, and the clientId and
            // clientSecret from the new request do not reach the existing driver.
            driver = driver ?: setupDriver(request)

            // The !! cannot fail here because driver was assigned on the previous line.
            plugin = plugin ?: TapOnPhonePlugin(
                configurationService = configurationService,
                platformService = platformService,
                zecService = zecService,
                logService = logService,
                eventBusService = eventBusService,
                tapOnPhoneDriver = driver!!,
                parameters = parameters
            )

            // The theme is applied on every initialize that carries one. Its pinPadType reaches
            // the driver only when the driver is created in setupDriver.
            request.theme?.let {
                plugin!!.configureTheme(
                    theme = it
                )
            }

            isPluginInitialized = true
        } catch (e: ZoopException) {
            // Only ZoopException is caught here. Any other exception type propagates to the
            // caller, and the flag keeps its previous value.
            isPluginInitialized = false

            val exceptionMessage = e.message

            // The device state is read only to enrich the critical log line, so that support can
            // tell an environment problem from a credential problem.
            val isDeveloperMode = platformService.isDeveloperMode()
            val isLoggedAsRoot = platformService.isLoggedAsRoot()
            val isOnEmulator = platformService.isOnEmulator()
            val isNfcEnabled = platformService.isNfcEnabled()
            val isNfcHardwareAvailable = platformService.isNfcHardwareAvailable()

            logService.critical(
                "TapOnPhone",
                "Initialization error: $exceptionMessage | " +
                    "isDeveloperMode: $isDeveloperMode | " +
                    "isLoggedAsRoot: $isLoggedAsRoot | " +
                    "isOnEmulator: $isOnEmulator | " +
                    "isNfcEnabled: $isNfcEnabled | " +
                    "isNfcHardwareAvailable: $isNfcHardwareAvailable |"
            )

            onError.invoke(e.toTapOnPhoneError())
            return
        }

        // The success callback sits outside the try block, so an exception thrown inside it
        // propagates to the caller and does not mark initialization as failed.
        onSuccess.invoke()
    }

    private fun setupDriver(initializationRequest: InitializationRequest): TapOnPhoneDriver {
        // Only clientId and clientSecret go to the driver. Marketplace, seller and accessKey go
        // into the Session instead.
        val credentials = NordaRexCredentials(
            clientId = initializationRequest.credentials.clientId,
            clientSecret = initializationRequest.credentials.clientSecret
        )

        return NordaRexTapOnPhoneDriver(
            configurationService = configurationService,
            logService = logService,
            platformService = platformService,
            zecService = zecService,
            preferencesRepository = preferencesRepository,
            eventBusService = eventBusService,
            credentials = credentials,
            pinPadType = initializationRequest.theme?.pinPadType
        )
    }

    /**
     * Checks if all required fields to initialize the plugin has been informed.
     *
     * @param credentials credentials to be set on initialization.
     *
     * @throws ZoopException on any required field has not been informed.
     */
    private fun validateCredentials(credentials: InitializationRequest.Credentials) {
        // The fields are checked in order and the first empty one decides the message. For
        // example, if both marketplace and seller are empty, the message names marketplace. Only
        // emptiness is checked, so a blank string such as " " passes.
        if (credentials.marketplace.isEmpty()) {
            throw ZoopException("marketplace not provided on initialization")
        }
        if (credentials.seller.isEmpty()) {
            throw ZoopException("seller not provided on initialization")
        }
        if (credentials.accessKey.isEmpty()) {
            throw ZoopException("accessKey not provided on initialization")
        }
        if (credentials.clientId.isEmpty()) {
            throw ZoopException("clientId not provided on initialization")
        }
        if (credentials.clientSecret.isEmpty()) {
            throw ZoopException("clientSecret not provided on initialization")
        }
    }

    private fun setValidSession(data: InitializationRequest) {
        val marketplaceId = data.credentials.marketplace
        val sellerId = data.credentials.seller
        // A null terminalId and an empty one are treated the same way: both fall back to
        // getOrCreateTerminalId.
        val terminalIdFromData = data.terminalId ?: ""
        val terminalId = if (terminalIdFromData.isEmpty()) getOrCreateTerminalId() else terminalIdFromData
        val accessKey = data.credentials.accessKey

        configurationService.session =
            Session(
                marketplace = marketplaceId,
                seller = sellerId,
                terminal = terminalId,
                accessKey = accessKey
            )
    }

    /**
     * Returns the terminal id stored in preferences. While none is stored, it returns a new random
     * UUID on each call, and nothing in this method writes that UUID back.
     */
    private fun getOrCreateTerminalId() =
        preferencesRepository.terminalId ?: UUID.randomUUID().toString()

    /**
     * Execute a NFC payment in the plugin.
     * It will be processed using the credit and debit NFC data.
     *
     * @param onApproved if the payment was approved. The onPaymentError should not be called.
     * @param onError if the payment was not approved. The onPaymentSuccess should not be called.
     */
    suspend fun pay(
        payRequest: PaymentRequest,
        onApproved: (PaymentApprovedResponse) -> Unit,
        onError: (PaymentErrorResponse) -> Unit,
    ) {
        // Without this guard, plugin!! below would throw on an instance where initialize never
        // succeeded.
        if (!isPluginInitialized) {
            val isDeveloperMode = platformService.isDeveloperMode()
            val isLoggedAsRoot = platformService.isLoggedAsRoot()
            val isOnEmulator = platformService.isOnEmulator()
            val isNfcEnabled = platformService.isNfcEnabled()
            val isNfcHardwareAvailable = platformService.isNfcHardwareAvailable()

            logService.critical(
                "TapOnPhone",
                "Pay method failed - Plugin not initialized | " +
                    "isDeveloperMode: $isDeveloperMode | " +
                    "isLoggedAsRoot: $isLoggedAsRoot | " +
                    "isOnEmulator: $isOnEmulator | " +
                    "isNfcEnabled: $isNfcEnabled | " +
                    "isNfcHardwareAvailable: $isNfcHardwareAvailable"
            )

            // This error bypasses onPaymentError, so it carries no referenceId and produces no
            // onPaymentError log line.
            onError.invoke(InternalTapOnPhoneError.createPluginError(ERROR_NOT_INITIALIZED).toPaymentErrorResponse())
            return
        }

        // The bound is exclusive at the top: an amount of 99_999_999 proceeds, while 100_000_000
        // or more is rejected before the plugin is called.
        if (payRequest.amount >= 100_000_000) {
            onPaymentError(
                InternalTapOnPhoneError.createPluginError(ERROR_TRANSACTION_AMOUNT_EXCEEDED),
                payRequest.referenceId,
                onError
            )
            return
        }

        // The fully qualified name separates the controller's PaymentRequest from the public
        // PaymentRequest received here. A null installments value becomes 1.
        try {
            plugin!!.processRequest(
                paymentRequest = com.welvetix.sdk.plugin.taponphone.controller.PaymentRequest(
                    amount = payRequest.amount,
                    option = payRequest.paymentType.toOption(),
                    installments = payRequest.installments ?: 1,
                    referenceId = payRequest.referenceId,
                    clientMetadata = payRequest.metadata,
                ),
                onError = { onPaymentError(it, payRequest.referenceId, onError) },
                onSuccess = { onPaymentSuccess(it, onApproved) },
            )
        } catch (e: ZoopException) {
            // Only this path logs before calling onPaymentError, so a caught exception here yields
            // two critical log lines.
            logService.critical("TapOnPhone", "Pay method error: ${e.message}")
            onPaymentError(e, payRequest.referenceId, onError)
        }
    }

    /**
     * Execute a NFC payment by Gateway in the plugin.
     * It will be processed using the credit and debit NFC data.
     *
     * @param onApproved if the payment was approved. The onPaymentError should not be called.
     * @param onError if the payment was not approved. The onPaymentSuccess should not be called.
     */
    suspend fun payByGateway(
        payRequest: PaymentRequest,
        externalSeller: ExternalSeller,
        onApproved: (PaymentApprovedResponse) -> Unit,
        onError: (PaymentErrorResponse) -> Unit,
    ) {
        // This guard is the same as in pay. It keeps plugin!! below from running before initialize
        // has succeeded.
        if (!isPluginInitialized) {
            val isDeveloperMode = platformService.isDeveloperMode()
            val isLoggedAsRoot = platformService.isLoggedAsRoot()
            val isOnEmulator = platformService.isOnEmulator()
            val isNfcEnabled = platformService.isNfcEnabled()
            val isNfcHardwareAvailable = platformService.isNfcHardwareAvailable()

            logService.critical(
                "TapOnPhone",
                "Pay method failed - Plugin not initialized | " +
                    "isDeveloperMode: $isDeveloperMode | " +
                    "isLoggedAsRoot: $isLoggedAsRoot | " +
                    "isOnEmulator: $isOnEmulator | " +
                    "isNfcEnabled: $isNfcEnabled | " +
                    "isNfcHardwareAvailable: $isNfcHardwareAvailable"
            )

            onError.invoke(InternalTapOnPhoneError.createPluginError(ERROR_NOT_INITIALIZED).toPaymentErrorResponse())
            return
        }

        // The exclusive upper bound is the same as in pay: 100_000_000 and above is rejected.
        if (payRequest.amount >= 100_000_000) {
            onPaymentError(
                InternalTapOnPhoneError.createPluginError(ERROR_TRANSACTION_AMOUNT_EXCEEDED),
                payRequest.referenceId,
                onError
            )
            return
        }

        try {
            // The seller is rebuilt rather than passed through. cpfCnpj, zipCode, subMerchantId
            // and merchantCategoryCode go through Validator's onlyNumber, and the remaining fields
            // are copied unchanged.
            plugin!!.payByGateway(
                paymentRequest = com.welvetix.sdk.plugin.taponphone.controller.PaymentRequest(
                    amount = payRequest.amount,
                    option = payRequest.paymentType.toOption(),
                    installments = payRequest.installments ?: 1,
                    referenceId = payRequest.referenceId,
                    clientMetadata = payRequest.metadata,
                ),
                externalSeller = with(Validator) { ExternalSeller(
                    addressLine = externalSeller.addressLine,
                    softDescriptor = externalSeller.softDescriptor,
                    cpfCnpj = externalSeller.cpfCnpj.onlyNumber(),
                    state = externalSeller.state,
                    city = externalSeller.city,
                    country = externalSeller.country,
                    phoneNumber = externalSeller.phoneNumber,
                    zipCode = externalSeller.zipCode.onlyNumber(),
                    subMerchantId = externalSeller.subMerchantId.onlyNumber(),
                    merchantCategoryCode = externalSeller.merchantCategoryCode.onlyNumber(),
                ) },
                onError = { onPaymentError(it, payRequest.referenceId, onError) },
                onSuccess = { onPaymentSuccess(it, onApproved) },
            )
        } catch (e: ZoopException) {
            // Unlike pay, a caught exception here is not logged before it is converted. Only the
            // log line inside onPaymentError is written.
            onPaymentError(e, payRequest.referenceId, onError)
        }
    }

    private fun onPaymentError(
        error: ZoopException,
        referenceId: String?,
        onError: (PaymentErrorResponse) -> Unit,
    ) {
        logService.critical("TapOnPhone", "onPaymentError exception type $error")
        // The when smart-casts the error, so each branch calls the conversion for that exception
        // type. Capability errors are converted without the referenceId, while payment errors and
        // all other errors carry it.
        val paymentErrorResponse: PaymentErrorResponse = when (error) {
            is ZoopPaymentException -> {
                error.toPaymentErrorResponse(referenceId)
            }

            is ZoopCapabilityException -> {
                error.toPaymentErrorResponse()
            }

            else -> {
                error.toPaymentErrorResponse(referenceId)
            }
        }
        onError.invoke(paymentErrorResponse)
    }

    private fun onPaymentSuccess(
        response: TapOnPhonePaymentResponse,
        onSuccess: (PaymentApprovedResponse) -> Unit,
    ) {
        // Only the transaction id, reference id and card brand are passed on, and the card brand
        // is converted to the public API type.
        onSuccess.invoke(
            PaymentApprovedResponse(
                transactionId = response.transactionId,
                referenceId = response.referenceId,
                cardBrand = response.cardBrand.toApiCardBrand(),
            )
        )
    }

    /**
     * Set the credentials of the plugin to use them to process payments.
     *
     * @param credentials credential to set in the plugin
     */
    fun setCredential(credentials: InitializationRequest.Credentials) {
        // This replaces the session only. It does not run validateCredentials, does not change
        // isPluginInitialized, and leaves an existing driver with its original clientId and
        // clientSecret. The terminal id comes from preferences or, if none is stored, from a new
        // random UUID.
        setValidSession(InitializationRequest(credentials, getOrCreateTerminalId()))
    }
}
