/*
 * Terminal exception whose message defaults to "card reading abort" when omitted.
 */
package com.welvetix.sdk.core.exception

class ZoopPaymentCardReadingAbortException constructor(
    override val message: String = "card reading abort",
) : ZoopTerminalException(message)
