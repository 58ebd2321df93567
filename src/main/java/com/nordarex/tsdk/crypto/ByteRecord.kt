package com.nordarex.tsdk.crypto

/** Base of the byte-array records; holds the bytes it was built from. */
abstract class ByteRecord(protected val data: ByteArray?)
