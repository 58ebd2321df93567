/*
 * Carries a read-only TransactionState as a TransactionEvent subtype.
 */
package com.nordarex.tsdk.crypto

class TransactionDefault(
    val state : TransactionState
 ) : TransactionEvent()
