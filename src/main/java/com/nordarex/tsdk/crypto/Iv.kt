package com.nordarex.tsdk.crypto

/** An initialisation vector. */
open class Iv(@JvmField val bytes: ByteArray = ByteArray(0))
