package com.nordarex.tsdk.crypto

/** The byte string [ByteSource.readByteString] hands back. */
class ByteSource2
