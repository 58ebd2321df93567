package com.nordarex.tsdk.crypto

/** What an encryption, sealing or session load came to; [Success] carries the encoded payload, [Failure] why there is none. */
sealed class CryptoResult
