package com.nordarex.tsdk.crypto

import java.util.logging.Logger

/** The logger of the socket streams. */
object SocketStreams {
    private val logger: Logger = Logger.getLogger(SocketStreams::class.java.name)

    @JvmStatic
    fun logger(): Logger = logger
}
