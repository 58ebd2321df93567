/*
 * Exception subclass that only wraps an optional cause and adds no fields.
 */
package com.nordarex.tsdk.crypto

class TransactionCancelled(
    cause: Throwable? = null
) : Exception(cause)
