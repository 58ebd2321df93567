package com.nordarex.tsdk.crypto

/** A malformed TLV, with the SDK's error code. */
class TlvException(val code: Int) : Exception("TLV error $code")
