/*
 * Gathers the integer codes for invocation failures in one nested object. The const values are
 * inlined at compile time, so callers compare an exception's code against these names.
 */
package com.nordarex.tsdk.api.errors

/**
 * Invocation exception error codes.
 */
object TerminalErrorCodes {
    /**
     * The codes are declared out of numeric order, but together they cover 1 to 21 with each value
     * used exactly once.
     */
    object Invocation{
	    const val TERMINAL_ALREADY_CREATED =1
	    const val TERMINAL_ALREADY_DISPOSED =19
	    const val TERMINAL_SESSION_DEACTIVATED =4
	    const val INVALID_TERMINAL_CONFIGURATION =2
	    const val NFC_ERROR =3
	    const val PROCESSING_ALREADY_STARTED =5
	    @Deprecated(
		    message = "When activating session, ACTIVATION_WHILE_TRANSACTION_IN_FLIGHT is used when an existing transaction is in flight",
		    replaceWith = ReplaceWith("ACTIVATION_WHILE_TRANSACTION_IN_FLIGHT")
	    )
	    /**
	     * The default deprecation level is a warning, so uses still compile, and the IDE can swap
	     * them for code 21.
	     */
	    const val ACTIVATION_ALREADY_STARTED =6
	    const val NFC_NO_RUNTIME_PERMISSION =7
	    const val NO_NFC_FEATURE =8
	    const val NFC_HARDWARE_NOT_AVAILABLE =9
	    /**
	     * Tried to enable NFC connection, but it is currently disabled
	     */
	    const val NFC_DISABLED =10
	    const val NFC_ALREADY_LISTENING =11
	    const val INVALID_MERCHANT_ID =12
	    const val INVALID_RRN_FORMAT =13
	    const val INVALID_CURRENCY_CODE =14
	    const val DEVICE_STATE_FAILURE = 15
	    const val HOSTAPP_ERROR_ON_UI_MESSAGE = 16
	    const val HOSTAPP_ERROR_ON_AUTH_REQUEST = 17
	    const val ACTIVITY_NOT_AVAILABLE = 18
	    const val ACTIVATION_WHILE_TRANSACTION_IN_FLIGHT = 21
	    /**
	     * Invalid value was passed to one of the time parameters
	     */
	     const val INVALID_SESSION_TIMEOUT = 20

    }
}
