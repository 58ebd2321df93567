package com.nordarex.tsdk.crypto

/** Base of the small value records (Baseline, BigIntegerWrapper, TransactionType, DefaultMode); the tag may be null. */
abstract class AbstractValue(val tag: Any?)
