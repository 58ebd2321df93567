package com.nordarex.tsdk.crypto

/** What the socket adapters share: the ALPN names of the protocols, in their order. */
object TlsPlatform {
    fun alpnProtocolNames(protocols: List<AlpnProtocol>): List<String> = protocols.map { it.toString() }
}
