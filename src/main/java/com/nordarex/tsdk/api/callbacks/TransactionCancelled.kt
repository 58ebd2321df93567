package com.nordarex.tsdk.api.callbacks

class TransactionCancelled(val reason: TransactionCancelReason) : TransactionResult()
