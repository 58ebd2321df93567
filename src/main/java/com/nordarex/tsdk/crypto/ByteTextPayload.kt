package com.nordarex.tsdk.crypto

class ByteTextPayload(value: ByteArray) : TypedPayload(
    PayloadType.TEXT,
    value,
    0
)
