package com.nordarex.tsdk.crypto

/** No integrity token could be had; the cause is the first failed attempt's error. */
class IntegrityTokenException(cause: Throwable) : Exception(cause)
