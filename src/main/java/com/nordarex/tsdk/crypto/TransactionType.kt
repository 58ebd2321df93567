/*
 * Declares a single shared AbstractValue instance, built with a null argument.
 */
package com.nordarex.tsdk.crypto

object TransactionType : AbstractValue(null)
