/*
 * Sealed base of transaction outcomes, TransactionFailed among them, so when checks can be
 * exhaustive.
 */
package com.nordarex.tsdk.api.callbacks

sealed class TransactionResult
