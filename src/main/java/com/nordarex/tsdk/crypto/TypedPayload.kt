package com.nordarex.tsdk.crypto

/**
 * A payload holder carrying raw bytes under its tag, with an int of flags.
 */
abstract class TypedPayload(type: BaseTag, val value: ByteArray, val flags: Int) : PayloadHolder(type)
