package com.nordarex.tsdk.crypto

/** Checks the length of an entered value. */
abstract class BaseValidator(protected val config: ValidatorConfig) {
    abstract fun maximumLength(): Int

    abstract fun isValid(bytes: ByteArray): Boolean
}
