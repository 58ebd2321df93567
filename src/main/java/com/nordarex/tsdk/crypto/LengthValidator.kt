package com.nordarex.tsdk.crypto

/** Checks an entry's length against the limits a subclass sets. */
abstract class LengthValidator(val kind: Any?) {
    abstract fun maxLength(): Int

    abstract fun isValidLength(timeBasedBytes: ByteArray): Boolean
}
