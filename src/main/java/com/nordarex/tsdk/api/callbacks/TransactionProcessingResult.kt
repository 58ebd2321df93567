/*
 * Sealed base of processing outcomes, TransactionNotAuthorised among them, so when checks can be
 * exhaustive.
 */
package com.nordarex.tsdk.api.callbacks

sealed class TransactionProcessingResult
