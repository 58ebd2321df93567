/*
 * Sealed exception base whose required cause is passed to Exception.
 */
package com.nordarex.tsdk.crypto

sealed class CurrencyException(cause: Throwable) : Exception(cause)
