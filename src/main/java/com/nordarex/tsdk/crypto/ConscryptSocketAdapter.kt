package com.nordarex.tsdk.crypto

import javax.net.ssl.SSLSocket
import org.conscrypt.Conscrypt

/**
 * [SslSocketAdapter] backed by [org.conscrypt.Conscrypt].
 *
 * Only sockets created by Conscrypt are configured; for any other socket the ALPN calls do nothing
 * and no protocol is reported.
 */
class ConscryptSocketAdapter : SslSocketAdapter {

    override fun supportsSocket(socket: SSLSocket): Boolean = Conscrypt.isConscrypt(socket)

    override fun isSupported(): Boolean = ConscryptPlatform.isSupported()

    override fun selectProtocol(socket: SSLSocket): String? =
        if (supportsSocket(socket)) Conscrypt.getApplicationProtocol(socket) else null

    override fun configure(socket: SSLSocket, host: String?, protocols: List<AlpnProtocol>) {
        if (supportsSocket(socket)) {
            Conscrypt.setUseSessionTickets(socket, true)
            val names = TlsPlatform.alpnProtocolNames(protocols)
            Conscrypt.setApplicationProtocols(socket, (names as Collection<String>).toTypedArray())
        }
    }

    companion object {
        @get:JvmName("factory")
        val factory: ConfigurerRegistry.Factory = object : ConfigurerRegistry.Factory {

            // Matches only when Conscrypt is usable on this device and the socket is one of its own.
            override fun matchesSocket(socket: SSLSocket): Boolean =
                ConscryptPlatform.isSupported() && Conscrypt.isConscrypt(socket)

            override fun create(socket: SSLSocket): SslSocketAdapter = ConscryptSocketAdapter()
        }
    }
}
