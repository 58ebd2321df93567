/*
 * Holds the internal error keys, default PIN screen labels and the log category. The error keys
 * index InternalTapOnPhoneError's table, and LOG_CATEGORY is the source prefix on every plugin
 * error message.
 */
package com.welvetix.sdk.plugin.taponphone

object PluginConstants {
    // errors
    const val ERROR_NOT_INITIALIZED = 0
    const val ERROR_MERCHANT_ID = 1
    const val ERROR_INVALID_RESPONSE_SESSION_ACTIVATION = 2
    const val ERROR_NO_TERMINAL_PROVIDED = 3
    const val ERROR_TIMEOUT_MPP_ACTIVATION = 4
    const val ERROR_ABORTING_PAYMENT = 5
    const val ERROR_NO_ZOOP_TERMINAL_ID = 6
    const val ERROR_PARSING_ADDITIONAL_DATA = 7
    const val ERROR_NO_SESSION_ACTIVE = 8
    const val ERROR_TIMEOUT_TAP_PAYMENT = 9
    const val ERROR_NO_TRANSACTION_ID = 10
    const val ERROR_TO_CONFIRM_TRANSACTION = 11
    const val ERROR_TIMEOUT_MPP_INITIALIZATION = 12
    const val ERROR_CREATING_ZOOP_TERMINAL = 13
    const val ERROR_NO_MPP_SCOPE = 14
    const val ERROR_NO_MPP_CLIENT_ID = 15
    const val ERROR_NO_MPP_SECRET = 16
    const val ERROR_INVALID_RESPONSE_TERMINAL_CREATION = 17
    const val ERROR_TIMEOUT_MPP_CREATION = 18
    /**
     * Keys run without gaps from 0 to 19. A new key needs a matching pluginErrors entry, or
     * createPluginError reports its raw number as a plain ZoopException.
     */
    const val ERROR_TRANSACTION_AMOUNT_EXCEEDED = 19

    // defaults
    const val DefaultNavBarTitle = "Digite a Senha"
    /**
     * These default labels repeat the same strings PinTheme holds, so a text change has to be made
     * in both places.
     */
    const val DefaultCancelButtonText = "Cancelar"
    const val DefaultEnterButtonText = "Confirmar"
    const val DefaultClearButtonText = "Limpar"

    // categories
    const val LOG_CATEGORY = "TapOnPhone"
}
