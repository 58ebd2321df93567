/*
 * Maps the plugin's internal error keys to public codes, descriptions and exception classes, and
 * builds the matching ZoopException for callers. createPluginError looks up a key in pluginErrors,
 * formats the text through errorMessage and creates the mapped exception by reflection.
 * createBackendError turns a backend source and numeric code into a ZoopPaymentException,
 * offsetting the code by source. errorMessage is the one formatter both paths share, so every
 * message has the same bracketed layout.
 */
package com.welvetix.sdk.plugin.taponphone

import com.welvetix.sdk.core.exception.ZoopException
import com.welvetix.sdk.core.exception.ZoopPaymentException
import com.welvetix.sdk.core.exception.ZoopPaymentRedoTransactionException
import com.welvetix.sdk.core.exception.ZoopTerminalActivationException
import com.welvetix.sdk.core.exception.ZoopTerminalException
import com.welvetix.sdk.core.exception.ZoopTimeoutException
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_ABORTING_PAYMENT
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_CREATING_ZOOP_TERMINAL
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_INVALID_RESPONSE_SESSION_ACTIVATION
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_INVALID_RESPONSE_TERMINAL_CREATION
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_MERCHANT_ID
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NOT_INITIALIZED
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_MPP_CLIENT_ID
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_MPP_SCOPE
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_MPP_SECRET
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_SESSION_ACTIVE
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_TERMINAL_PROVIDED
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_TRANSACTION_ID
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_NO_ZOOP_TERMINAL_ID
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_PARSING_ADDITIONAL_DATA
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_TIMEOUT_MPP_ACTIVATION
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_TIMEOUT_MPP_CREATION
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_TIMEOUT_MPP_INITIALIZATION
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_TIMEOUT_TAP_PAYMENT
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_TO_CONFIRM_TRANSACTION
import com.welvetix.sdk.plugin.taponphone.PluginConstants.ERROR_TRANSACTION_AMOUNT_EXCEEDED
import com.welvetix.sdk.plugin.taponphone.PluginConstants.LOG_CATEGORY
import com.welvetix.sdk.plugin.taponphone.type.ErrorData

internal object InternalTapOnPhoneError {

    /**
     * Keys are the PluginConstants ERROR_* values 0 to 19, and each entry's public code is 1000
     * plus its key. For example, ERROR_NO_SESSION_ACTIVE = 8 maps to 1008. Only the 1007 entry
     * passes a third positional argument.
     */
    private val pluginErrors = mapOf(
        ERROR_NOT_INITIALIZED to
                ErrorData(
                    1000,
                    "TapOnPhone not initialized. Should call initialize() with success first",
                    exception = ZoopPaymentException::class
                ),
        ERROR_MERCHANT_ID to
                ErrorData(
                    1001,
                    "not provided NordaRex merchant id",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_INVALID_RESPONSE_SESSION_ACTIVATION to
                ErrorData(
                    1002,
                    "invalid response to session activation",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_NO_TERMINAL_PROVIDED to
                ErrorData(
                    1003,
                    "no terminal instance provided",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_TIMEOUT_MPP_ACTIVATION to
                ErrorData(
                    1004,
                    "timed out on NordaRex terminal activation",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_ABORTING_PAYMENT to
                ErrorData(
                    1005,
                    "aborting payment because session expired",
                    exception = ZoopPaymentRedoTransactionException::class
                ),
        ERROR_NO_ZOOP_TERMINAL_ID to
                ErrorData(
                    1006,
                    "no exists zoop terminal id",
                    exception = ZoopTerminalException::class
                ),
        ERROR_PARSING_ADDITIONAL_DATA to
                ErrorData(
                    1007,
                    "error to parse json into incoming additional data",
                    "UTILIZAR OUTRO CARTÃO",
                    exception = ZoopPaymentException::class
                ),
        ERROR_NO_SESSION_ACTIVE to
                ErrorData(
                    1008,
                    "no session active",
                    exception = ZoopPaymentException::class
                ),
        ERROR_TIMEOUT_TAP_PAYMENT to
                ErrorData(
                    1009,
                    "timed out on tap-on-phone's payment",
                    exception = ZoopPaymentException::class
                ),
        ERROR_NO_TRANSACTION_ID to
                ErrorData(
                    1010,
                    "cannot confirm transaction because there is no transaction id",
                    exception = ZoopPaymentException::class
                ),
        ERROR_TO_CONFIRM_TRANSACTION to
                ErrorData(
                    1011,
                    "error to confirm transaction",
                    exception = ZoopPaymentException::class
                ),
        ERROR_TIMEOUT_MPP_INITIALIZATION to
                ErrorData(
                    1012,
                    "timed out on NordaRex SDK initialization",
                    exception = ZoopTimeoutException::class
                ),
        ERROR_CREATING_ZOOP_TERMINAL to
                ErrorData(
                    1013,
                    "cannot create terminal on Zoop",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_NO_MPP_SCOPE to
                ErrorData(
                    1014,
                    "not provided NordaRex identity scope",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_NO_MPP_CLIENT_ID to
                ErrorData(
                    1015,
                    "not provided NordaRex identity client id",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_NO_MPP_SECRET to
                ErrorData(
                    1016,
                    "not provided NordaRex identity client secret",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_INVALID_RESPONSE_TERMINAL_CREATION to
                ErrorData(
                    1017,
                    "invalid response to terminal creation",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_TIMEOUT_MPP_CREATION to
                ErrorData(
                    1018,
                    "timed out on NordaRex terminal creation",
                    exception = ZoopTerminalActivationException::class
                ),
        ERROR_TRANSACTION_AMOUNT_EXCEEDED to
                ErrorData(
                    1019,
                    "transaction amount exceeded",
                    exception = ZoopPaymentException::class
                )
    )

    /**
     * Takes a PluginConstants key, not a public code. For example,
     * createPluginError(ERROR_TIMEOUT_TAP_PAYMENT) gives publicCode "1009" and the message
     * "TapOnPhone error: code[1009] description[timed out on tap-on-phone's payment]", with a
     * zoopDescription segment only when that entry has one. It returns a ZoopPaymentException.
     */
    fun createPluginError(
        code: Int,
        extraMessage: String? = null,
        stackTrace: String = ""
    ): ZoopException {

        // A key missing from the map falls back to its own number, so code 42 reports "42" rather
        // than a 1000-range code.
        val publicCode = pluginErrors[code]?.code?.toString() ?: code.toString()
        // extraMessage replaces the mapped description rather than adding to it. With an unknown
        // key and no extraMessage, this is null and the template renders it as
        // "description[null]".
        val errorDescription = extraMessage ?: pluginErrors[code]?.description
        // An empty string here makes errorMessage drop the zoopDescription segment entirely.
        val zoopDescription = pluginErrors[code]?.zoopDescription ?: ""

        val message = errorMessage(
            LOG_CATEGORY,
            errorDescription,
            zoopDescription,
            publicCode,
            stackTrace = stackTrace
        )

        val clazz = pluginErrors[code]?.exception ?: ZoopException::class

        // Unknown keys return a plain ZoopException built directly, so the reflective path below
        // only runs for mapped classes.
        if (pluginErrors[code] == null) return ZoopException(message)

        // Instantiates the mapped exception through its single-argument (message) constructor
        // Every exception class in the map must have a constructor with exactly one parameter,
        // taking the message. Without one, first() throws NoSuchElementException.
        val constructor = clazz.constructors.first { it.parameters.size == 1 }
        return constructor.call(message)
    }

    /**
     * Backend codes get 4000 added when the source is the acquirer and 3000 otherwise. For
     * example, ("Acquirer", "51") gives 4051 and the message "Acquirer error: code[4051]
     * description[...]". The message keeps the source's original casing.
     */
    fun createBackendError(
        errorSource: String,
        errorCode: String,
        extraMessage: String? = null,
        transactionId: String? = null
    ): ZoopException {
        // A non-numeric errorCode such as "abc" makes toInt throw. The catch below then returns
        // ZoopException(e), so the caller gets neither a ZoopPaymentException nor the
        // transactionId.
        return try {

            // Lowercasing makes "ACQUIRER", "Acquirer" and "acquirer" all take the 4000 offset.
            val code = if (errorSource.lowercase() == ACQUIRER) {
                errorCode.toInt() + 4000
            } else {
                errorCode.toInt() + 3000
            }

            val description = errorMessage(
                errorSource,
                extraMessage,
                code = code.toString()
            )

            // transactionId is passed through unchanged, including when it is null, and
            // errorSource becomes the exception's third argument.
            ZoopPaymentException(description, transactionId, errorSource)
        } catch (e: Exception) {
            ZoopException(e)
        }
    }

    /**
     * Builds the message in a fixed order: source, entry, code, description, stackTrace,
     * zoopDescription. Empty optional parts are left out. For example, entry "x" with code "1003"
     * gives "TapOnPhone error: entry[x] code[1003] description[no terminal instance provided]".
     */
    fun errorMessage(
        source: String,
        description: String?,
        zoopDescription: String = "",
        code: String = "",
        entry: String = "",
        stackTrace: String = ""
    ): String {

        // Trailing spaces on entry and code separate them from the following segment. When both
        // are empty, the text goes straight from "error: " to the description.
        val entryStr = if (entry.isNotEmpty()) "entry[$entry] " else ""
        val codeStr = if (code.isNotEmpty()) "code[$code] " else ""
        val descriptionStr = "description[$description]"
        // A leading space is used because this segment comes after description, which is always
        // present.
        val stackTraceStr = if (stackTrace.isNotEmpty()) " stackTrace[$stackTrace]" else ""
        val zoopDescriptionStr =
            if (zoopDescription.isEmpty()) "" else " zoopDescription[$zoopDescription]"
        return "$source error: $entryStr$codeStr$descriptionStr$stackTraceStr$zoopDescriptionStr"
    }

    /**
     * createBackendError compares this against a lowercased source, so it has to stay all
     * lowercase or the 4000 offset is never chosen.
     */
    const val ACQUIRER = "acquirer"
}
