/*
 * Runs a tap-on-phone card payment through a terminal library. Each pay call first activates a new
 * terminal session for the stored merchant id, then starts a transaction, waits for its callback
 * and confirms the resulting transaction with the backend service. suspendCoroutine turns the
 * library's callbacks into suspend functions. The callbacks record failures in the shared
 * exceptionSession field, and the suspended caller throws that error after it resumes. The
 * terminal, the session and the latest UI message id are also kept in fields, so activateSession
 * must run before startPayment, and onCancelTransaction reads them to cancel a payment in
 * progress.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.nordarex.tsdk.api.Terminal
import com.nordarex.tsdk.api.TerminalSession
import com.nordarex.tsdk.api.callbacks.HandlePinPadLaunchRequestResult
import com.nordarex.tsdk.api.callbacks.PinPadLaunchRequestListener
import com.nordarex.tsdk.api.callbacks.ProceedPinPadLaunchRequest
import com.nordarex.tsdk.api.callbacks.SessionActivationFailure
import com.nordarex.tsdk.api.callbacks.TransactionCancelled
import com.nordarex.tsdk.api.callbacks.TransactionCompleted
import com.nordarex.tsdk.api.callbacks.TransactionFailed
import com.nordarex.tsdk.api.callbacks.TransactionNotAuthorised
import com.nordarex.tsdk.api.callbacks.TransactionResult
import com.nordarex.tsdk.api.callbacks.UiMessage
import com.nordarex.tsdk.api.callbacks.UiMessageId
import com.nordarex.tsdk.api.models.Iso4217Currency
import com.nordarex.tsdk.api.models.TransactionParameters
import com.nordarex.tsdk.api.models.TransactionType
import com.welvetix.sdk.core.event.ApplicationEvent
import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.service.configuration.ConfigurationService
import com.welvetix.sdk.core.service.eventbus.EventBusService
import com.welvetix.sdk.core.service.platform.PlatformService
import com.welvetix.sdk.core.service.preferences.PreferencesRepository
import com.welvetix.sdk.core.service.zec.ZECService
import com.welvetix.sdk.core.type.CardBrand
import com.welvetix.sdk.plugin.taponphone.InternalTapOnPhoneError
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_ABORTING_PAYMENT
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_INVALID_RESPONSE_SESSION_ACTIVATION
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_MERCHANT_ID
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_TERMINAL_PROVIDED
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_TRANSACTION_ID
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_ZOOP_TERMINAL_ID
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_PARSING_ADDITIONAL_DATA
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_TO_CONFIRM_TRANSACTION
import com.welvetix.sdk.plugin.taponphone.api.ExternalSeller
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver.PaymentRequest
import com.welvetix.sdk.plugin.taponphone.driver.TapOnPhoneDriver.PaymentResult
import com.welvetix.sdk.plugin.taponphone.driver.nordarex.extension.toApplicationEvent
import com.welvetix.sdk.plugin.taponphone.driver.nordarex.extension.toZoopCardBrand
import com.welvetix.sdk.plugin.taponphone.driver.nordarex.model.InComingAdditionalData
import com.welvetix.sdk.plugin.taponphone.driver.nordarex.model.OutGoingAdditionalData
import com.welvetix.sdk.plugin.taponphone.driver.nordarex.util.EmvConfigurationLoader
import com.welvetix.sdk.plugin.taponphone.log.LogService
import com.welvetix.sdk.plugin.taponphone.util.BuildConfigWrapper
import java.util.UUID
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

private const val TAG = "TapOnPhone"


/**
 * Tap On Phone Payer based on NordaRex implementation
 *
 * @property configurationService a instance of [ConfigurationService]
 * @property zecService a instance of [ZECService]
 * @property logService a instance of [LogService]
 * @property preferencesRepository a instance of [PreferencesRepository]
 * @property platformService a instance of [PlatformService]
 * @property eventBusService a instance of [EventBusService]
 * @property nordaRexTerminalActivator a instance of [NordaRexTerminalActivator]
 * @property emvConfigurationLoader a instance of [EmvConfigurationLoader]
 * @property buildConfigWrapper a instance of [BuildConfigWrapper]
 */
internal class NordaRexPayer(
    private val configurationService: ConfigurationService,
    private val zecService: ZECService,
    private val logService: LogService,
    private val preferencesRepository: PreferencesRepository,
    private val platformService: PlatformService,
    private val eventBusService: EventBusService,
    private val nordaRexTerminalActivator: NordaRexTerminalActivator,
    private val emvConfigurationLoader: EmvConfigurationLoader = EmvConfigurationLoader(
        platformService
    ),
    private val buildConfigWrapper: BuildConfigWrapper = BuildConfigWrapper(),
) {

    /**
     * Fetched again from the activator on every activation; when it is null, the payment stops
     * before any session is requested.
     */
    private var terminal: Terminal? = null
    /**
     * Set only in the success branch of onSessionActivate and kept across payments, so the next
     * activation can deactivate the previous session first.
     */
    private var session: TerminalSession? = null

    /**
     * Error slot that the library callbacks write and the suspended code reads after it resumes;
     * it is cleared at the start of each activation and each transaction so an old error is not
     * thrown again.
     */
    private var exceptionSession: Throwable? = null
    /**
     * Last UI message id of the running transaction; onCancelTransaction ignores cancel requests
     * while this is AUTHORISING_PLEASE_WAIT.
     */
    private var uiMessageId: UiMessageId? = null

    /**
     * Pay
     *
     * @param paymentRequest a instance of [PaymentRequest]
     * @return [PaymentResult]
     */
    suspend fun pay(paymentRequest: PaymentRequest): PaymentResult {
        // activateSession throws on every failure path, so startPayment only runs once a session
        // has been stored.
        activateSession()
        return startPayment(paymentRequest)
    }

    /**
     * Pays by gateway
     *
     * @param paymentRequest a instance of [PaymentRequest]
     * @param externalSeller a instance of [ExternalSeller]
     * @return [PaymentResult]
     */
    suspend fun payByGateway(
        paymentRequest: PaymentRequest,
        externalSeller: ExternalSeller
    ): PaymentResult {
        // Same flow as pay, except the external seller is written into the outgoing transaction
        // metadata.
        activateSession()
        return startPayment(paymentRequest, externalSeller)
    }

    /**
     * Handles the session-activation result with three outcomes: a non-null session wins even if a
     * failure is also passed; otherwise a failure becomes a library error that carries the
     * exception's stack trace; if both are null, the invalid-response plugin error is used. It
     * records errors instead of throwing because it runs inside the library's callback.
     */
    private val onSessionActivate = { session: TerminalSession?, failure: SessionActivationFailure? ->
        session?.let {
            logService.log(TAG, "Session activated")
            this@NordaRexPayer.session = it
            eventBusService.fire(ApplicationEvent.SessionActivated)
        } ?: failure?.let {
            exceptionSession = NordaRexError.createNordaRexException(it.cause, it.exception?.stackTraceToString())
            logService.error(TAG, exceptionSession?.message!!)
        } ?: kotlin.run {
            exceptionSession = InternalTapOnPhoneError.createPluginError(ERROR_INVALID_RESPONSE_SESSION_ACTIVATION)
            logService.error(TAG, exceptionSession?.message!!)
        }
        Unit
    }

    private suspend fun activateSession() {
        exceptionSession = null

        // A missing merchant id throws before a terminal is fetched; an id that is not in UUID
        // form makes UUID.fromString throw IllegalArgumentException when activation is requested.
        val merchantId = preferencesRepository.merchantId
            ?: throw InternalTapOnPhoneError.createPluginError(ERROR_MERCHANT_ID)

        terminal = nordaRexTerminalActivator.getNordaRexTerminal()
        if (terminal == null) {
            logService.critical(TAG, "aborting payment because there is not terminal instance")
            throw InternalTapOnPhoneError.createPluginError(ERROR_NO_TERMINAL_PROVIDED)
        }

        logService.log(TAG, "going to deactivate NordaRex session")
        // The session from an earlier payment, if there is one, is deactivated before a new one is
        // requested.
        session?.deactivate()

        logService.log(TAG, "going to activate NordaRex session")
        // Suspends until one of the two callbacks resumes it; the EMV configuration is loaded with
        // the build's debug flag.
        suspendCoroutine<Unit> { continuation ->
            terminal!!.activateSession(
                UUID.fromString(merchantId),
                emvConfigurationLoader.load(buildConfigWrapper.DEBUG),
                { session, sessionActivationFailure ->
                    onSessionActivate(session, sessionActivationFailure)
                    // Resumes only after onSessionActivate has run, so exceptionSession already
                    // holds the outcome when it is checked below.
                    continuation.resume(Unit)
                },
                {
                    // In the second callback the activator releases the terminal, and the abort
                    // error is stored so that activateSession throws once it resumes.
                    nordaRexTerminalActivator.deactivateTerminal()
                    exceptionSession = InternalTapOnPhoneError.createPluginError(ERROR_ABORTING_PAYMENT)
                    logService.warn(TAG, exceptionSession?.message!!)

                    // This is the class field, so it deactivates whatever session was last stored,
                    // possibly one from an earlier payment.
                    session?.deactivate()
                    continuation.resume(Unit)
                }
            )
        }

        // The stored error is logged and then thrown on the caller's coroutine, not inside the
        // library callback.
        exceptionSession?.let { throw it.also { logService.info(TAG, "Session Exception: ${exceptionSession?.message}") } }
    }

    private suspend fun startPayment(
        paymentRequest: PaymentRequest,
        externalSeller: ExternalSeller? = null
    ): PaymentResult {
        // A missing terminal id throws before any transaction state is reset or sent.
        val terminalId = preferencesRepository.terminalId
            ?: throw InternalTapOnPhoneError.createPluginError(ERROR_NO_ZOOP_TERMINAL_ID)

        exceptionSession = null
        uiMessageId = null

        // The option is sent as its lowercased text: an option whose toString is DEBIT goes out as
        // "debit", here and as the only application filtering selector.
        val outGoingAdditionalData = OutGoingAdditionalData(
            zoopTerminalId = terminalId,
            referenceId = paymentRequest.reference,
            marketplaceId = configurationService.session.marketplace,
            sellerId = configurationService.session.seller,
            option = paymentRequest.option.toString().lowercase(),
            installments = paymentRequest.installments,
            clientMetadata = paymentRequest.clientMetadata,
            externalSeller = externalSeller
        )

        // The amount passes through unchanged with no secondary amount; the metadata is the
        // outgoing JSON as UTF-8 bytes.
        val parameters = TransactionParameters(
            amount = paymentRequest.amount,
            amountOther = 0L,
            currency = Iso4217Currency(986),
            type = TransactionType.PURCHASE,
            rrn = "123456789001",
            applicationFilteringSelectors = listOf(paymentRequest.option.toString().lowercase()),
            metadata = encodeOutGoingAdditionalDataToJson(outGoingAdditionalData).toByteArray()
        )

        // Records every UI message id for the cancel check and forwards to the bus only the ids
        // that map to an application event.
        val uiMessageHandler: (UiMessage) -> Unit = {
            uiMessageId = it.id
            it.id.toApplicationEvent()?.let { event -> eventBusService.fire(event) }
        }

        // Subscribed for the length of the transaction so a CancelTransaction event can reach
        // onCancelTransaction, which unsubscribes itself after acting.
        eventBusService.unsubscribe(::onCancelTransaction)
        eventBusService.subscribe(::onCancelTransaction)

        // Always lets the library open the PIN pad, after it announces StartPinInput on the bus.
        val pinPadLaunchListener = object : PinPadLaunchRequestListener {
            override fun onPinPadLaunchRequest(): HandlePinPadLaunchRequestResult {
                eventBusService.fire(ApplicationEvent.StartPinInput)
                return ProceedPinPadLaunchRequest
            }
        }

        // Both are set inside transactionHandler and read only after the transaction callback has
        // resumed the coroutine.
        var card: CardBrand = CardBrand.UNKNOWN
        var incomingAdditionalData: InComingAdditionalData? = null
        // Turns the transaction outcome into either incoming data or a stored error; a completed
        // transaction counts as successful only if it has neither a backend error nor a
        // not-authorised reason.
        val transactionHandler: (TransactionResult) -> Unit = { transactionResult ->
            if (transactionResult is TransactionCompleted) {
                // The card brand is set before decoding, so a decode failure leaves the brand in
                // place and stores the parsing error, which a later not-authorised reason can
                // replace.
                try {
                    card = transactionResult.cardScheme.toZoopCardBrand()
                    incomingAdditionalData =
                        decodeIncomingAdditionalDataFromJson(transactionResult.metadata ?: ByteArray(0))
                } catch (exception: Throwable) {
                    exceptionSession = InternalTapOnPhoneError.createPluginError(ERROR_PARSING_ADDITIONAL_DATA)
                }
                val errorSource = incomingAdditionalData?.errorSource
                val errorCode = incomingAdditionalData?.errorCode
                // Blank messages become null: "  " gives null, while " Declined " gives
                // "Declined".
                val message = incomingAdditionalData?.message?.trim()?.takeIf { message ->
                    message.isNotEmpty()
                }
                val transactionId = incomingAdditionalData?.transactionId
                // A backend error needs both a source and a code; if only one is present, the
                // not-authorised check decides instead.
                if (errorSource != null && errorCode != null) {
                    exceptionSession = InternalTapOnPhoneError.createBackendError(errorSource, errorCode, message, transactionId)
                    logService.error(TAG, exceptionSession!!.message!!)
                } else {
                    // A backend error takes precedence over this not-authorised reason, which is
                    // only checked when no backend error was found.
                    with((transactionResult.processingResult as? TransactionNotAuthorised)?.reason) {
                        if (this != null) {
                            exceptionSession = NordaRexError.createNordaRexException(this, message)
                            logService.error(TAG, exceptionSession!!.message!!)
                        }
                    }
                }
            } else if (transactionResult is TransactionCancelled) {
                exceptionSession = NordaRexError.createNordaRexException(transactionResult.reason)
                logService.error(TAG, exceptionSession!!.message!!)
            } else if (transactionResult is TransactionFailed) {
                // Discretionary tag data is traced in hex before the failure is turned into a
                // library error.
                logService.trace(TAG, "data=" + transactionResult.discretionaryTagData.toHexString())
                exceptionSession = NordaRexError.createNordaRexException(transactionResult.error, transactionResult.exception?.stackTraceToString())
                logService.error(TAG, exceptionSession!!.message!!)
            }
            Unit
        }

        logService.log(TAG, "going to make payment")
        // Relies on activateSession having stored a session; suspends until the transaction
        // callback fires.
        suspendCoroutine<Unit> { continuation ->
            session!!.startTransaction(parameters, uiMessageHandler, pinPadLaunchListener) {
                transactionHandler(it)
                // The handler runs before resuming, so card, incoming data and exceptionSession
                // are all written before the check below.
                continuation.resume(Unit)
            }
        }

        // The full stack trace is traced before the error reaches the caller.
        exceptionSession?.let {
            logService.trace(TAG, it.stackTraceToString())
            throw it
        }

        logService.info(TAG, "payment successful")

        // Confirmation runs only after the terminal reports success; if it throws, no
        // PaymentResult is returned.
        confirmPayment(incomingAdditionalData!!)

        // Fields missing from the incoming data become empty strings in the result.
        return PaymentResult(
            id = incomingAdditionalData!!.transactionId.orEmpty(),
            receipt = incomingAdditionalData!!.salesReceipt.orEmpty(),
            cardBrand = card,
            reference = incomingAdditionalData!!.referenceId.orEmpty()
        )
    }

    /**
     * Decodes metadata that is either raw JSON or Base64-encoded JSON. The bytes are read as UTF-8
     * text; if that text starts with "{" after leading whitespace it is parsed as it is, otherwise
     * it first goes through decodeBase64, so empty metadata takes the Base64 path.
     */
    @Throws(ZoopException::class)
    internal fun decodeIncomingAdditionalDataFromJson(source: ByteArray): InComingAdditionalData {
        val jsonData = String(source).let { decoded ->
            if (decoded.trimStart().startsWith("{")) {
                String(source)
            } else {
                logService.trace(TAG, "decoding base64: $decoded")
                String(String(source).decodeBase64())
            }
        }
        logService.trace(TAG, "incoming json: $jsonData")
        try {
            return Gson().fromJson(jsonData, InComingAdditionalData::class.java).also {
                logService.trace(TAG, "incoming additional data: $jsonData")
            }
        }catch (e: JsonSyntaxException){
            throw InternalTapOnPhoneError.createPluginError(ERROR_PARSING_ADDITIONAL_DATA)
        }
    }

    /**
     * Serialized with a default Gson instance, so null fields are left out of the JSON.
     */
    private fun encodeOutGoingAdditionalDataToJson(outGoingAdditionalData: OutGoingAdditionalData): String {
        return Gson().toJson(outGoingAdditionalData).also {
            logService.trace(TAG, "outgoing additional data: $it")
        }
    }

    private suspend fun confirmPayment(incomingAdditionalData: InComingAdditionalData) {
        // Rejects a null or whitespace-only transaction id, so "  " is rejected before the backend
        // is called.
        if (incomingAdditionalData.transactionId == null || incomingAdditionalData.transactionId?.trim()?.isEmpty() == true) {
            InternalTapOnPhoneError.createPluginError(ERROR_NO_TRANSACTION_ID).let {
                logService.critical(TAG, it.message!!)
                throw it
            }
        }

        logService.log(TAG, "confirming transaction")

        // Any exception from the confirmation call, or its null answer (the backend did not confirm),
        // becomes plugin error 11, which carries the transaction id and the original stack trace.
        val result = try {
            zecService.changeTransactionConfirmationStatusWithNordaRex(
                ZECService.ConfirmTransactionRequest(
                    configurationService.session.marketplace,
                    incomingAdditionalData.transactionId,
                    configurationService.session.seller,
                    true
                )
            ) ?: throw IllegalStateException("the backend did not confirm the transaction")
        } catch (exception: Exception) {
            InternalTapOnPhoneError.createPluginError(
                ERROR_TO_CONFIRM_TRANSACTION,
                "error to confirm transaction ${incomingAdditionalData.transactionId}",
                exception.stackTraceToString()
            ).let {
                logService.error(TAG, it.message!!)
                throw it
            }
        }

        // The backend's answer is logged only at trace level and is not returned.
        logService.info(TAG, "transaction confirmation successful")
        logService.trace(TAG, result.toString())
    }

    /**
     * Reacts only to CancelTransaction, and not while authorisation is in progress. It deactivates
     * the current session and removes itself from the bus. The session field is not cleared, so
     * the next activation deactivates it again.
     */
    fun onCancelTransaction(event: ApplicationEvent) {
        Log.d(TAG, "NordaRexPayer.onCancelTransaction: $event")
        if (
            event != ApplicationEvent.CancelTransaction ||
            uiMessageId == UiMessageId.AUTHORISING_PLEASE_WAIT
        ) {
            return
        }

        // With no stored session it returns while still subscribed.
        session ?: return

        session?.deactivate()
        eventBusService.unsubscribe(::onCancelTransaction)
    }
}
