/*
 * Builds a ZoopException for a NordaRex SDK failure reason by looking up the reason's enum class
 * and constant in a fixed table. The table supplies a numeric code, an English description,
 * optional user-facing text and the exception class to create. createNordaRexException formats
 * these, plus the lookup key and an optional stack trace, through
 * InternalTapOnPhoneError.errorMessage. It then builds the mapped exception class with that
 * message. A reason missing from the table still produces an exception: a plain ZoopException
 * whose message has an empty code.
 */
package com.welvetix.sdk.plugin.taponphone.driver.nordarex

import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.exception.ZoopPaymentCardReadingAbortException
import com.welvetix.sdk.core.exception.ZoopPaymentException
import com.welvetix.sdk.core.exception.ZoopTerminalActivationException
import com.welvetix.sdk.plugin.taponphone.InternalTapOnPhoneError
import com.welvetix.sdk.plugin.taponphone.type.ErrorData

/**
 * Turns NordaRex SDK enum reasons into ZoopException instances whose message carries a code, a
 * description and user-facing text.
 */
internal object NordaRexError {

    /**
     * Keyed by "<enum simple class name>.<constant name>", the exact form built in
     * createNordaRexException, so a renamed constant or enum no longer matches and takes the
     * unknown-key branch. Codes are not ordered by group: 2036 sits under
     * TransactionNotAuthorisedReason and 2035 under SessionActivationFailureCause. Check the whole
     * map for the highest code, currently 2039, and keep each code unique. The third positional
     * argument is the user-facing text. Entries that skip it name `exception` explicitly, so that
     * argument keeps its default.
     */
    private val nordaRexErrors =
        mapOf(
            "TransactionNotAuthorisedReason.ONLINE_DECLINED" to
                ErrorData(
                    2001,
                    "Transaction not authorised by online response",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionNotAuthorisedReason.OFFLINE_DECLINED" to
                ErrorData(
                    2002,
                    "Transaction not authorised by offline processing",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionNotAuthorisedReason.INVALID_AUTHORISATION_DATA" to
                ErrorData(
                    2003,
                    "Issuer response contains invalid Authorisation response",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionNotAuthorisedReason.NO_CARD_APPLICATION" to
                ErrorData(
                    2004,
                    "No card application is available to process the transaction",
                    "CARTÃO NÃO ACEITO",
                    ZoopPaymentException::class,
                ),
            "TransactionNotAuthorisedReason.PROCESSING_ERROR" to
                ErrorData(
                    2005,
                    "Transaction processing errors during kernel process",
                    "CARTÃO BLOQUEADO",
                    ZoopPaymentException::class,
                ),
            "TransactionNotAuthorisedReason.CARD_ERROR" to
                ErrorData(
                    2006,
                    "Card error being found during kernel process",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionNotAuthorisedReason.NO_CARD_APPLICATION_SELECTOR_MISMATCHED" to
                ErrorData(
                    2036,
                    "No card application is available to process the transaction while application " +
                        "selector is mismatched",
                    "APLICAÇÃO NÃO DISPONÍVEL NO CARTÃO",
                    ZoopPaymentException::class,
                ),
            "TransactionCancelReason.TRANSACTION_WAS_TERMINATED" to
                ErrorData(
                    2007,
                    "Transaction is terminated by kernel processing",
                    exception = ZoopPaymentCardReadingAbortException::class,
                ),
            "TransactionCancelReason.USER_CANCELLED_PIN_PAD" to
                ErrorData(
                    2008,
                    "User cancels pin entry",
                    exception = ZoopPaymentCardReadingAbortException::class,
                ),
            "TransactionCancelReason.DEVICE_STATE_FAILURE" to
                ErrorData(
                    2037,
                    "Device attestation has failed",
                    exception = ZoopPaymentCardReadingAbortException::class,
                ),
            "TransactionCancelReason.SESSION_DEACTIVATED" to
                ErrorData(
                    2038,
                    "Session deactivated",
                    exception = ZoopPaymentCardReadingAbortException::class,
                ),
            "TransactionCancelReason.TIME_CHECK_ERROR" to
                ErrorData(
                    2039,
                    "Device system time drifts beyond tolerance, correct device system and try again",
                    exception = ZoopPaymentCardReadingAbortException::class,
                ),
            "TransactionErrorCause.NETWORK_CONNECTION_ERROR" to
                ErrorData(
                    2009,
                    "Network connection is not available at beginning of transaction processing",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.MICROPHONE_USAGE_DETECTED" to
                ErrorData(
                    2010,
                    "Transaction processing failed because microphone usage has been detected",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.CAMERA_USAGE_DETECTED" to
                ErrorData(
                    2011,
                    "Transaction processing failed because camera usage has been detected",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.EXTERNAL_CAMERA_DETECTED" to
                ErrorData(
                    2012,
                    "Get card data processing failed because external camera has been detected",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.NETWORK_ERROR" to
                ErrorData(
                    2013,
                    "Transaction processing failed due to a network communication or server issue",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.TOTAL_ELAPSED_TIMEOUT" to
                ErrorData(
                    2014,
                    "Transaction processing total elapse timed out",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.DISCOVERY_TIMEOUT" to
                ErrorData(
                    2015,
                    "Transaction processing card discovery timed out",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.PIN_ENTRY_ACCUMULATED_TIMEOUT" to
                ErrorData(
                    2016,
                    "Transaction processing pin entry accumulated timed out",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.PIN_ENTRY_TIMEOUT" to
                ErrorData(
                    2017,
                    "Transaction processing each pin entry timed out",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.AUTHORIZATION_IN_PROGRESS_TIMEOUT" to
                ErrorData(
                    2018,
                    "Transaction processing authorization in progress network timed out",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.INTERNAL_ERROR" to
                ErrorData(
                    2019,
                    "Transaction processing failed due to internal error",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.HOST_CALLBACK_ERROR" to
                ErrorData(
                    2020,
                    "Transaction processing failed due to an exception received from the host app",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.PIN_PAD_OBSCURED_ERROR" to
                ErrorData(
                    2021,
                    "PIN pad view obscured by another window",
                    exception = ZoopPaymentException::class,
                ),
            "TransactionErrorCause.PIN_PAD_DETACHED_ERROR" to
                ErrorData(
                    2022,
                    "PIN pad view was detached unexpectedly, probably PIN screen Activity was closed " +
                        "externally",
                    exception = ZoopPaymentException::class,
                ),
            "SessionActivationFailureCause.NETWORK_ERROR" to
                ErrorData(
                    2023,
                    "Activation failed due to a network communication or server issue.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "SessionActivationFailureCause.SERVICE_ERROR" to
                ErrorData(
                    2024,
                    "Activation failed due to service error.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "SessionActivationFailureCause.DEVICE_STATE_FAILURE" to
                ErrorData(
                    2025,
                    "Device attestation has failed before TerminalSession instance created.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "SessionActivationFailureCause.NFC_ERROR" to
                ErrorData(
                    2026,
                    "NFC adapter is not ready for accepting cards.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "SessionActivationFailureCause.CONFIGURATION_VALIDATION_HASH_FAILURE" to
                ErrorData(
                    2027,
                    "Terminal configuration validation hash validation failed.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "SessionActivationFailureCause.DEACTIVATED" to
                ErrorData(
                    2028,
                    "Terminal has been deactivated before service response has been processed.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "SessionActivationFailureCause.INTERNAL_ERROR" to
                ErrorData(
                    2029,
                    "Activation failed due to an internal error",
                    exception = ZoopTerminalActivationException::class,
                ),
            "SessionActivationFailureCause.NETWORK_CONNECTION_ERROR" to
                ErrorData(
                    2035,
                    "Activation failed because network connection is not available.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "TerminalCreationFailureCause.DEVICE_STATE_FAILURE" to
                ErrorData(
                    2030,
                    "Device attestation has failed before Terminal instance created.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "TerminalCreationFailureCause.INTERNAL_ERROR" to
                ErrorData(
                    2031,
                    "Internal error while creating terminal instance",
                    exception = ZoopTerminalActivationException::class,
                ),
            "TerminalCreationFailureCause.KEY_PROVISIONING_FAILURE" to
                ErrorData(
                    2032,
                    "Key provisioning has failed before Terminal instance created.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "TerminalCreationFailureCause.UNSUPPORTED_ANDROID_OS_VERSION" to
                ErrorData(
                    2033,
                    "Android os version is not supported by Terminal SDK.",
                    exception = ZoopTerminalActivationException::class,
                ),
            "TerminalCreationFailureCause.NETWORK_CONNECTION_ERROR" to
                ErrorData(
                    2034,
                    "Creating terminal failed because network connection is not available.",
                    exception = ZoopTerminalActivationException::class,
                ),
        )

    /**
     * Accepts a constant of any enum, so transaction, cancel, activation and terminal-creation
     * reasons all share this one entry point. For example, TransactionErrorCause.NETWORK_ERROR
     * becomes key "TransactionErrorCause.NETWORK_ERROR", code "2013" and a ZoopPaymentException. A
     * constant absent from the map gets code "" and a plain ZoopException. The result is returned
     * rather than thrown, so callers decide whether to throw it.
     */
    fun <T : Enum<T>> createNordaRexException(
        reason: Enum<T>,
        stackTrace: String? = null
    ): ZoopException {
        // declaringJavaClass gives the enum type itself even for a constant with its own body,
        // where javaClass would give an anonymous subclass. simpleName drops the package and any
        // outer class, so two SDK enums sharing a simple name would map to the same keys.
        val reasonKey = "${reason.declaringJavaClass.simpleName}.${reason.name}"
        // An empty string here marks an unmapped reason and later selects the plain ZoopException
        // branch. A mapped Int code never formats to an empty string, so the check cannot confuse
        // the two cases.
        val errorCode = nordaRexErrors[reasonKey]?.code?.toString() ?: ""
        // Stays null for an unmapped reason and is passed on as null, whereas the user-facing text
        // below is replaced by "" when missing.
        val errorDescription = nordaRexErrors[reasonKey]?.description
        // Turns an omitted or null stack trace into an empty string, so errorMessage always
        // receives a non-null value for it.
        val calculatedStackTrace = stackTrace ?: ""
        // Arguments in order: the source label "NordaRex", the description, the user text, the
        // code, the raw key and the stack trace. The key is always passed, so even an unmapped
        // reason names its enum and constant in the message.
        val errorMessage =
            InternalTapOnPhoneError.errorMessage(
                "NordaRex",
                errorDescription,
                nordaRexErrors[reasonKey]?.zoopDescription ?: "",
                errorCode,
                reasonKey,
                calculatedStackTrace
            )

        // An unmapped key yields a plain ZoopException with the formatted message. Otherwise the
        // mapped class's constructor taking exactly one parameter is found by reflection and called
        // with the message. first() throws NoSuchElementException if there is no such constructor.
        return if (errorCode.isEmpty()) {
            ZoopException(errorMessage)
        } else {
            // getValue cannot fail here, because a non-empty code means the key was found above.
            // The reflective call's result is returned as ZoopException, so every class named in
            // the table must be a ZoopException subtype that accepts the message as its single
            // argument.
            nordaRexErrors.getValue(reasonKey).exception
                .constructors
                .first { constructor ->
                    constructor.parameters.size == 1
                }.call(errorMessage)
        }
    }
}
