package com.nordarex.tsdk.crypto

/** Base of the ciphers that carry a session value (ServerConfig, DecodedString); the value is the cipher's keyY. */
open class Session(value: String) : BaseCipher(keyY = value)
