package com.nordarex.tsdk.crypto

object TransactionType : OptionalEntry(null)
