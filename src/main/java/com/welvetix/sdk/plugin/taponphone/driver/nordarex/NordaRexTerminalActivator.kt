/*
 * Activates a NordaRex SDK payment terminal for the session's current seller. activateTerminal
 * returns early when a terminal is already active for the same seller. Otherwise setupZoopTerminal
 * gets the stored terminal and merchant ids, requesting new ones from zecService when needed, and
 * saves them with the seller. createNordaRexTerminal then builds the PIN pad configuration and
 * client-credentials grant and suspends until the SDK callback reports. The in-memory
 * nordaRexTerminal and the values in preferencesRepository together decide whether later
 * activations can skip this work.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex

import android.os.Build
import com.nordarex.tsdk.api.Terminal
import com.nordarex.tsdk.api.TerminalSdk
import com.nordarex.tsdk.api.TsdkManualInitializer
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailure
import com.nordarex.tsdk.api.callbacks.TerminalLogger
import com.nordarex.tsdk.api.models.PinPadConfiguration
import com.nordarex.tsdk.api.models.authorization.ClientCredentialsGrant
import com.welvetix.sdk.core.event.ApplicationEvent
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.EventBusService
import com.welvetix.sdk.core.service.platform.PlatformService
import com.welvetix.sdk.core.service.preferences.PreferencesRepository
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.plugin.taponphone.BuildConfig
import com.welvetix.sdk.plugin.taponphone.InternalTapOnPhoneError
import com.welvetix.sdk.plugin.taponphone.PinTheme
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_CREATING_ZOOP_TERMINAL
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_INVALID_RESPONSE_TERMINAL_CREATION
import com.welvetix.sdk.plugin.taponphone.api.PinPadType
import com.welvetix.sdk.plugin.taponphone.log.LogService
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import com.nordarex.tsdk.api.models.PinPadType as NordaRexPinPadType

internal class NordaRexTerminalActivator(
    private val configurationService: ConfigurationService,
    private val zecService: ZECService,
    private val logService: LogService,
    private val platformService: PlatformService,
    private val preferencesRepository: PreferencesRepository,
    private val eventBusService: EventBusService,
    private val credentials: NordaRexCredentials,
    private val pinPadType: PinPadType?,
    private val nordaRexTerminalSdk: NordaRexTerminalSdkWrapper = NordaRexTerminalSdkWrapper(),
) {

    /**
     * Set only after the SDK reports a successful creation; cleared before each new creation and
     * by deactivateTerminal, so it is null whenever no usable terminal exists.
     */
    private var nordaRexTerminal: Terminal? = null

    /**
     * Read from preferencesRepository on every access, so it reflects ids saved by
     * setupZoopTerminal even from another instance of this class.
     */
    private val zoopTerminalId: String?
        get() = preferencesRepository.terminalId

    /**
     * Needs both values: a stored id with no in-memory terminal, as in a new instance, still
     * counts as inactive.
     */
    val isAlreadyActive: Boolean
        get() = nordaRexTerminal != null && zoopTerminalId != null

    /**
     * terminalId is only sent when a new ZEC request is made. Any exception from setup or creation
     * reaches the caller after StartActiveTerminal has fired, and CompleteActiveTerminal is then
     * not fired.
     */
    suspend fun activateTerminal(terminalId: String) {
        // Read before setupZoopTerminal overwrites the stored seller, so both comparisons use the
        // seller from the previous activation.
        val lastSelledSeller = preferencesRepository.seller
        // Example: stored seller "A" with an active terminal and session seller "B" runs the full
        // setup and recreation.
        if (isAlreadyActive && lastSelledSeller == configurationService.session.seller) {
            return
        }
        eventBusService.fire(ApplicationEvent.StartActiveTerminal)
        // Must run first: the SDK terminal is only created once valid ids have been saved.
        setupZoopTerminal(terminalId, lastSelledSeller)
        createNordaRexTerminal()
        eventBusService.fire(ApplicationEvent.CompleteActiveTerminal)
        logService.info(
            "TapOnPhone",
            "NordaRex SDK v${nordaRexTerminalSdk.getVersion()} has been successful initialized"
        )
    }

    private suspend fun setupZoopTerminal(terminalId: String, lastSelledSeller: String?) {
        logService.log("TapOnPhone", "going to create Zoop terminal")

        // Local copies shadow the property so a response can replace them without writing to
        // preferences until both are known to be non-null.
        var zoopTerminalId = zoopTerminalId
        var merchantId = preferencesRepository.merchantId

        // Example: same seller with both ids stored gives false, so no network request is made and
        // the stored ids are reused.
        val shouldCreateZoopTerminal =
            lastSelledSeller != configurationService.session.seller || zoopTerminalId == null || merchantId == null
        logService.log("TapOnPhone", "should create terminal? $shouldCreateZoopTerminal")

        if (shouldCreateZoopTerminal) {
            val response = zecService.createNordaRexTerminal(
                ZECService.CreateNordaRexTerminalRequest(
                    marketplace = configurationService.session.marketplace,
                    seller = configurationService.session.seller,
                    terminalId = terminalId,
                    model = Build.MODEL,
                    brand = Build.BRAND,
                    manufacturer = Build.MANUFACTURER,
                    version = Build.VERSION.SDK_INT.toString(),
                    mpiVersion = "1.3.3",
                )
            )
            // A null response leaves both values null, which the check below turns into an error.
            zoopTerminalId = response?.zoopTerminalId
            merchantId = response?.merchantId
        }

        // Nothing is saved on this path, so the previously stored ids and seller remain, while the
        // current SDK terminal is disposed by cancelZoopTerminalCreation.
        if (zoopTerminalId == null || merchantId == null) {
            logService.log("TapOnPhone",
                "Terminal creation cancelled: $zoopTerminalId ou $merchantId nulos"
            )
            throw cancelZoopTerminalCreation()
        }
        logService.trace("TapOnPhone", "zoop terminal id: $zoopTerminalId")
        logService.trace("TapOnPhone", "zoop merchant id: $merchantId")

        // The seller is stored with the ids so the next activation compares against the seller
        // they were created for.
        preferencesRepository.let {
            it.terminalId = zoopTerminalId
            it.merchantId = merchantId
            it.seller = configurationService.session.seller
        }
    }

    private suspend fun createNordaRexTerminal() {
        // The old terminal is released and the field cleared first, so a failed creation below
        // leaves no stale terminal behind.
        nordaRexTerminal?.dispose()
        nordaRexTerminal = null
        logService.trace("TapOnPhone", "MPPTerminal: $nordaRexTerminal")

        // A null pinPadType, or any other value, falls back to the STANDARD layout.
        val pinPadType = when (pinPadType) {
            PinPadType.SHUFFLED -> NordaRexPinPadType.SHUFFLED
            PinPadType.SHIFTED -> NordaRexPinPadType.SHIFTED
            else -> NordaRexPinPadType.STANDARD
        }

        // Colours, texts and icons are read from PinTheme on each creation, so theme changes take
        // effect at the next activation.
        val configuration = TerminalSdk.Configuration(
            PinPadConfiguration(
                pinPadType = pinPadType,
                navBarBgColor = PinTheme.navbarBackgroundColor,
                navBarTitleString = PinTheme.title,
                navBarTextColor = PinTheme.navbarTextColor,
                navBarTextSizeSp = PinTheme.navbarTextSize,
                generalBgColor = PinTheme.backgroundColor,
                amountFieldTextColor = PinTheme.amountTextColor,
                amountFieldTextSizeSp = PinTheme.amountTextSize,
                pinGridButtonBgColor = PinTheme.backgroundColor,
                cancelButtonIconDrawableId = PinTheme.cancelButtonIcon,
                cancelButtonText = PinTheme.cancelButtonText,
                clearButtonIconDrawableId = PinTheme.clearButtonIcon,
                clearButtonText = PinTheme.clearButtonText,
                enterButtonIconDrawableId = PinTheme.enterButtonIcon,
                enterButtonText = PinTheme.enterButtonText,
            ),
            processingTimeout = 60_000,
            networkTimeout = 60_000,
            totalElapsedTimeout = 75_000,
            strictMode = false,
        )

        val authorization = ClientCredentialsGrant(
            scope = "https://mpplivece.onmicrosoft.com/YOUR_APP_ID/.default",
            clientIdValue = credentials.clientId,
            clientSecretValue = credentials.clientSecret,
        )

        // Captured by the callback and read only after the coroutine resumes, which happens after
        // the callback has run.
        var throwable: Throwable? = null
        var terminal: Terminal? = null
        // Ends in one of three outcomes: a terminal is kept, a reported failure is mapped through
        // NordaRexError, or a response with neither value becomes a plugin error.
        val callback: (Terminal?, TerminalCreationFailure?) -> Unit =
            { newTerminal, terminalCreationFailure ->
                if (newTerminal != null) {
                    terminal = newTerminal
                    logService.info("TapOnPhone", "NordaRex terminal created successful")
                    logService.trace("TapOnPhone", "installation id: ${newTerminal.installationId}")
                } else if (terminalCreationFailure != null) {
                    throwable = NordaRexError.createNordaRexException(
                        terminalCreationFailure.cause,
                        terminalCreationFailure.exception?.stackTraceToString(),
                    )
                    logService.error(
                        "TapOnPhone",
                        "Error creating terminal (terminalCreationFailure): ${throwable?.message!!}"
                    )
                } else {
                    throwable = InternalTapOnPhoneError.createPluginError(ERROR_INVALID_RESPONSE_TERMINAL_CREATION)
                    logService.error("TapOnPhone", throwable?.message!!)
                }
            }

        val logger = object : TerminalLogger {
            override fun log(out: String) {
                logService.log("TapOnPhone<NordaRex>", out)
            }
        }
        // The same logger receives both plain and redacted SDK output, all tagged
        // "TapOnPhone<NordaRex>".
        nordaRexTerminalSdk.setLogger(logger)
        nordaRexTerminalSdk.setRedactedLogger(logger)

        logService.log("TapOnPhone", "going to create NordaRex terminal")

        // Terminal creation is callback based; suspend until the SDK reports back.
        suspendCoroutine { continuation ->
            platformService.runOnAndroid { context ->
                TsdkManualInitializer.init(context)

                // Manual SDK initialization happens inside the same runOnAndroid block, just
                // before this call, using the same context.
                nordaRexTerminalSdk.createTerminal(
                    context,
                    configuration,
                    BuildConfig.NORDAREX_CONFIGURATION_ENDPOINT,
                    authorization,
                ) { newTerminal, terminalCreationFailure ->
                    callback(newTerminal, terminalCreationFailure)
                    // Resuming after callback means throwable and terminal are already set when
                    // execution continues below.
                    continuation.resume(Unit)
                }
            }
        }

        // On failure nordaRexTerminal stays null, and the error reaches the caller of
        // activateTerminal.
        if (throwable != null) {
            logService.error("TapOnPhone", "Terminal Exception: $throwable")
            throw throwable!!
        }

        // Reached only when no error was recorded.
        nordaRexTerminal = terminal
        logService.error("TapOnPhone", "Terminal created: $terminal")
    }

    /**
     * Returns the error for the caller to throw, after disposing any current SDK terminal so
     * isAlreadyActive becomes false.
     */
    private fun cancelZoopTerminalCreation(): Throwable {
        deactivateTerminal()
        val exception = InternalTapOnPhoneError.createPluginError(ERROR_CREATING_ZOOP_TERMINAL)
        logService.error("TapOnPhone", exception.message!!)
        return exception
    }

    /**
     * Releases the SDK terminal and drops the reference. The stored Zoop ids and seller remain, so
     * a later activation for the same seller reuses them without a ZEC request.
     */
    fun deactivateTerminal() {
        nordaRexTerminal?.dispose()
        nordaRexTerminal = null
    }

    /**
     * Returns null until an activation succeeds, and again after deactivateTerminal or a failed
     * recreation.
     */
    fun getNordaRexTerminal(): Terminal? {
        return nordaRexTerminal
    }
}
