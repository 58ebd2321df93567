package com.nordarex.tsdk.crypto

/** A BER-TLV part that reads itself from a byte array at an offset and returns the next offset. */
abstract class TlvElement {
    abstract fun decode(p0: ByteArray?, p1: Int): Int
}
