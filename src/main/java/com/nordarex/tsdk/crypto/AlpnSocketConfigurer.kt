/*
 * Applies and reads ALPN settings on BouncyCastle JSSE sockets, as an SslSocketAdapter. configure
 * writes the protocol names into the socket's parameters, and selectProtocol reads the negotiated
 * protocol, turning null or empty into null. The companion factory lets a ConfigurerRegistry build
 * an instance only when BouncyCastle TLS is supported and the socket is a BCSSLSocket.
 */
package com.nordarex.tsdk.crypto

import org.bouncycastle.jsse.BCSSLSocket
import javax.net.ssl.SSLSocket

/**
 * Configures ALPN protocol negotiation on SSL sockets using BouncyCastle.
 */
class AlpnSocketConfigurer : SslSocketAdapter {

    override fun supportsSocket(socket: SSLSocket): Boolean {
        return socket is BCSSLSocket
    }

    override fun isSupported(): Boolean {
        return BcTlsPlatform.isSupported
    }

    override fun selectProtocol(socket: SSLSocket): String? {
        // The cast throws for any socket that is not a BCSSLSocket, so callers must check
        // supportsSocket first.
        val protocol = (socket as BCSSLSocket).applicationProtocol
        // An empty protocol means none was negotiated
        return when (protocol) {
            null, "" -> null
            else -> protocol
        }
    }

    override fun configure(socket: SSLSocket, host: String?, protocols: List<AlpnProtocol>) {
        // Sockets that are not BCSSLSocket are left unchanged, with no error.
        if (supportsSocket(socket)) {
            val bcSocket = socket as BCSSLSocket
            val params = bcSocket.parameters
            params.applicationProtocols = TlsPlatform.alpnProtocolNames(protocols).toTypedArray()
            // The edited parameters are assigned back through the setter so the socket receives
            // the new protocol list.
            bcSocket.parameters = params
        }
    }

    companion object {
        val factory: ConfigurerRegistry.Factory =
            object : ConfigurerRegistry.Factory {
                override fun matchesSocket(socket: SSLSocket): Boolean {
                    return BcTlsPlatform.isSupported && socket is BCSSLSocket
                }

                override fun create(socket: SSLSocket): SslSocketAdapter {
                    // Each call returns a new instance, and the class holds no state.
                    return AlpnSocketConfigurer()
                }
            }
    }
}
