package com.nordarex.tsdk.crypto

import java.io.Serializable

sealed class TransactionCancelReason(
    @JvmField var exception: Exception? = null
) : Serializable
