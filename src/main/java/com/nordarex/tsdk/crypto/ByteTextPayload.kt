/*
 * Wraps raw bytes as a TypedPayload tagged TEXT, passing 0 as its third argument.
 */
package com.nordarex.tsdk.crypto

class ByteTextPayload(value: ByteArray) : TypedPayload(
    BaseTag.TEXT,
    value,
    0
)
