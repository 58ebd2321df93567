package com.nordarex.tsdk.crypto

/**
 * A key blob that starts with a header whose first byte is the header's own length; subclasses split
 * the bytes after it and expose their [headBytes]. A null or empty array throws.
 */
abstract class EncodedBlob(bytes: ByteArray?) {
    val header: ByteArray = bytes!!.copyOfRange(0, bytes[0].toInt())

    abstract val headBytes: ByteArray
}
