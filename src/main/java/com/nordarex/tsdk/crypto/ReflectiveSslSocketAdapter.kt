package com.nordarex.tsdk.crypto

import java.io.ByteArrayOutputStream
import java.lang.reflect.Method
import javax.net.ssl.SSLSocket

/**
 * [SslSocketAdapter] for the platform's own SSL socket class: session tickets, SNI and ALPN are set
 * through that class's public methods, looked up once by reflection.
 */
open class ReflectiveSslSocketAdapter(private val socketClass: Class<in SSLSocket>) : SslSocketAdapter {
    private val setUseSessionTickets: Method =
        socketClass.getDeclaredMethod("setUseSessionTickets", Boolean::class.javaPrimitiveType)
    private val setHostname: Method = socketClass.getMethod("setHostname", String::class.java)
    private val getAlpnSelectedProtocol: Method = socketClass.getMethod("getAlpnSelectedProtocol")
    private val setAlpnProtocols: Method = socketClass.getMethod("setAlpnProtocols", ByteArray::class.java)

    override fun isSupported(): Boolean = true

    override fun supportsSocket(socket: SSLSocket): Boolean = socketClass.isInstance(socket)

    override fun configure(socket: SSLSocket, hostname: String?, protocols: List<AlpnProtocol>) {
        if (!supportsSocket(socket)) return
        setUseSessionTickets.invoke(socket, true)
        if (hostname != null) setHostname.invoke(socket, hostname)
        setAlpnProtocols.invoke(socket, lengthPrefixed(protocols))
    }

    override fun selectProtocol(socket: SSLSocket): String? {
        if (!supportsSocket(socket)) return null
        val bytes = getAlpnSelectedProtocol.invoke(socket) as ByteArray? ?: return null
        return String(bytes, Charsets.UTF_8)
    }

    // Each protocol name as one length byte and its bytes.
    private fun lengthPrefixed(protocols: List<AlpnProtocol>): ByteArray {
        val out = ByteArrayOutputStream()
        for (protocol in protocols) {
            val name = protocol.toString().toByteArray(Charsets.UTF_8)
            out.write(name.size)
            out.write(name)
        }
        return out.toByteArray()
    }
}
