/*
 * Payment exception whose message defaults to "redo transaction"; its transaction id stays null.
 */
package com.welvetix.sdk.core.exception

class ZoopPaymentRedoTransactionException constructor(
    override val message: String = "redo transaction",
) : ZoopPaymentException(message)
