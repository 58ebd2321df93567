package com.nordarex.tsdk.crypto

/** The input of a cipher operation is too short. */
class InputLengthException(message: String?) : DataLengthException(message)
