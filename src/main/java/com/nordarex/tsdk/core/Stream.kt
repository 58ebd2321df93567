package com.nordarex.tsdk.core

import java.io.IOException

/** One HTTP/2 stream of a [Connection]. */
class Stream(val id: Int, val connection: Connection) {
    @get:Synchronized
    var errorCode: ErrorCode? = null
        private set
    @get:Synchronized
    var errorException: IOException? = null
        private set

    /** Closes this stream with [rstStatusCode], telling the peer with a RST_STREAM frame. */
    @Throws(IOException::class)
    fun close(rstStatusCode: ErrorCode, errorException: IOException?) {
        synchronized(this) {
            if (errorCode != null) return
            errorCode = rstStatusCode
            this.errorException = errorException
        }
        connection.writeReset(id, rstStatusCode)
    }
}
