package com.nordarex.tsdk.crypto

/** Input or output of a cipher operation has the wrong length. */
open class DataLengthException(message: String?) : RuntimeException(message)
