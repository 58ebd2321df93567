package com.nordarex.tsdk.crypto

/** The output buffer of a cipher operation is too short. */
class BufferException(message: String?) : DataLengthException(message)
