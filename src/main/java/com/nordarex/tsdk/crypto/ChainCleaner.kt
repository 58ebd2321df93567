package com.nordarex.tsdk.crypto

import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException

/** Turns the chain a server presented into the chain that leads to a trusted root. */
abstract class ChainCleaner {
    @Throws(SSLPeerUnverifiedException::class)
    abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>
}
