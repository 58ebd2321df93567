package com.nordarex.tsdk.crypto

/** A cancellation whose reason comes from the [ReasonCatalog]; null when the code is not listed. */
class CatalogCancelReason(val reason: String?) : TransactionCancelReason()
