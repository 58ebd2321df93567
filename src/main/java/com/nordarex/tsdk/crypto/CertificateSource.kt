package com.nordarex.tsdk.crypto

import java.security.cert.Certificate

/** Signs data with a key whose certificate chain it hands out, when that key is available. */
interface CertificateSource {
    fun isAvailable(): Boolean

    fun sign(data: ByteArray): ByteArray

    fun certificates(): Array<Certificate>

    companion object {
        /** Hands back the certificate chain of the source in args[0]; the keys are not used. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, hash: Int): Any =
            (args[0] as CertificateSource).certificates()
    }
}

/** Thrown when a signature is asked of a [CertificateSource] whose key is not available. */
class CertificatesUnavailableException : IllegalStateException()
