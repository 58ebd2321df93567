package com.nordarex.tsdk.crypto

/** Status of a timed result record. */
enum class ResultStatus { NONE, COMPLETED, DEFERRED, ONLINE, OFFLINE, AMOUNT, BALANCE }
