package com.nordarex.tsdk.crypto

/** A named record of a transaction's outcome (key, cell or error record), handed to the record callbacks. */
abstract class BaseRecord(val name: String = "") : AbstractRecord()
