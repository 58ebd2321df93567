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

    override fun isConscrypt(socket: SSLSocket): Boolean = Conscrypt.isConscrypt(socket)

    override fun isAvailable(): Boolean = ConscryptPlatform.isSupported()

    override fun getAlpnProtocol(socket: SSLSocket): String? =
        if (isConscrypt(socket)) Conscrypt.getApplicationProtocol(socket) else null

    override fun setAlpnProtocols(socket: SSLSocket, host: String?, protocols: List<AlpnProtocol>) {
        if (isConscrypt(socket)) {
            Conscrypt.setUseSessionTickets(socket, true)
            val names = Platform.alpnProtocolNames(protocols)
            Conscrypt.setApplicationProtocols(socket, (names as Collection<String>).toTypedArray())
        }
    }

    companion object {
        @get:JvmName("factory")
        val factory: ConfigurerRegistry.Factory = object : ConfigurerRegistry.Factory {

            // Matches only when Conscrypt is usable on this device and the socket is one of its own.
            override fun matches(socket: SSLSocket): Boolean =
                ConscryptPlatform.isSupported() && Conscrypt.isConscrypt(socket)

            override fun create(socket: SSLSocket): SslSocketAdapter = ConscryptSocketAdapter()
        }
    }
}
