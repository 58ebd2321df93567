package com.nordarex.tsdk.crypto

/**
 * Signals a failed certificate check and keeps the underlying error as its cause.
 */
class CertificateCheckException(cause: Throwable) : Exception(cause)
