package com.nordarex.tsdk.crypto

/** Holds a [ByteArray] as a [Payload]. */
class ByteHolder(val bytes: ByteArray) : Payload
