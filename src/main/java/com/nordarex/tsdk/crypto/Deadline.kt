package com.nordarex.tsdk.crypto

/** The deadline a timed-out request had; handed to [TransactionCallback.onTimeout]. */
class Deadline
