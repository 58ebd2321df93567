package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.errors.TerminalErrorCodes
import com.nordarex.tsdk.api.errors.TerminalException

/** Maps an exception to the terminal error code it reports. */
object ErrorCodes {
    /** args[0] is the exception; a [TerminalException] keeps its code, anything else is an NFC error. */
    @JvmStatic
    fun resolve(args: Array<Any?>, selectorA: Int, selectorB: Int, salt: Int): Any? =
        (args[0] as? TerminalException)?.errorCode ?: TerminalErrorCodes.Invocation.NFC_ERROR
}
