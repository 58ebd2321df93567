package com.nordarex.tsdk.crypto

/** A plain holder of bytes a [TableSource] hands out. */
class ByteContainer(val bytes: ByteArray)
