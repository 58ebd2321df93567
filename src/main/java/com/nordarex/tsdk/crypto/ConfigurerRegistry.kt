package com.nordarex.tsdk.crypto

import javax.net.ssl.SSLSocket

/** Socket adapters offered per SSL socket: each factory tells whether it knows a socket and makes its adapter. */
object ConfigurerRegistry {
    interface Factory {
        fun matchesSocket(socket: SSLSocket): Boolean

        fun create(socket: SSLSocket): SslSocketAdapter
    }
}
