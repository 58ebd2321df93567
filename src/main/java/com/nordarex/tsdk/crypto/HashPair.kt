package com.nordarex.tsdk.crypto

/** The pair a BigIntegerWrapper hands to [AbstractValue]; its callers call no member of it. */
interface HashPair
