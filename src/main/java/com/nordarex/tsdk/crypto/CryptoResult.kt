package com.nordarex.tsdk.crypto

/** What an encryption or sealing call came to; [Success] carries the encoded payload. */
abstract class CryptoResult
