package com.nordarex.tsdk.crypto

/** Something that happened to a running transaction. */
abstract class TransactionEvent
