/*
 * Abstract serializable base for cancel reasons, holding an optional, mutable exception.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable

abstract class TransactionCancelReason(
    @JvmField var exception: Exception? = null
) : Serializable
