package com.nordarex.tsdk.crypto

/** Signing with the keystore key failed; [cause] is what the signature call threw. */
class SigningException(cause: Throwable) : Exception(cause)
