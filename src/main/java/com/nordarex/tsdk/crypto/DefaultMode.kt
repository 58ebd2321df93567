package com.nordarex.tsdk.crypto

/** The mode an endpoint reports when it holds neither a transaction type nor a [Baseline]. */
object DefaultMode : AbstractValue(null)
