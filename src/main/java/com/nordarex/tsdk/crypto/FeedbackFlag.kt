package com.nordarex.tsdk.crypto

/** The feedback a step resolves, handed on as it is to the [TransactionDispatcher]. */
interface FeedbackFlag
