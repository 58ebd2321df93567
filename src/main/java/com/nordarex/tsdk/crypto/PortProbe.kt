package com.nordarex.tsdk.crypto

import java.net.InetAddress

/** Reads what a local port answers; an empty array when nothing answers. */
interface PortProbe {
    fun probe(host: InetAddress, port: Int): ByteArray
}
