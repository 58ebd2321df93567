package com.nordarex.tsdk.crypto

import org.bouncycastle.crypto.params.KeyParameter

/** A key taken from [length] bytes of [key] at [offset], as Bouncy Castle's [KeyParameter]. */
class KeyParameters(key: ByteArray, offset: Int, length: Int) : KeyParameter(key, offset, length)
