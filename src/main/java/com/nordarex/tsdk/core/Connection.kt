package com.nordarex.tsdk.core

import java.io.DataOutputStream
import java.io.IOException
import java.io.OutputStream

/** An HTTP/2 connection: writes control frames to [sink] and hands streams and settings to [listener]. */
class Connection(
    private val name: String,
    private val listener: Listener,
    private val pushObserver: PushObserver,
    sink: OutputStream,
) {
    private val out = DataOutputStream(sink)
    private val currentPushRequests = mutableSetOf<Int>()
    private val peerSettings = Settings()
    private var closed = false

    interface Listener {
        @Throws(IOException::class)
        fun onStream(stream: Stream)

        fun onSettings(connection: Connection, settings: Settings) {}
    }

    /** Applies the peer's SETTINGS frames. */
    inner class Reader {
        fun applySettings(clearPrevious: Boolean, settings: Settings) {
            val merged = synchronized(this@Connection) {
                if (clearPrevious) peerSettings.clear()
                peerSettings.merge(settings)
                peerSettings
            }
            listener.onSettings(this@Connection, merged)
        }
    }

    fun listener(): Listener = listener

    fun connectionName(): String = name

    @Throws(IOException::class)
    private fun frameHeader(streamId: Int, length: Int, type: Int, flags: Int) {
        out.writeByte(length ushr 16 and 0xff)
        out.writeByte(length ushr 8 and 0xff)
        out.writeByte(length and 0xff)
        out.writeByte(type and 0xff)
        out.writeByte(flags and 0xff)
        out.writeInt(streamId and 0x7fffffff)
    }

    /** PING frame (type 6), with the ACK flag when [reply]. */
    fun writePing(reply: Boolean, payload1: Int, payload2: Int) {
        try {
            synchronized(this) {
                if (closed) throw IOException("closed")
                frameHeader(0, 8, TYPE_PING, if (reply) FLAG_ACK else 0)
                out.writeInt(payload1)
                out.writeInt(payload2)
                out.flush()
            }
        } catch (e: IOException) {
            fail(this, e)
        }
    }

    /** RST_STREAM frame (type 3) for [streamId]. */
    @Throws(IOException::class)
    fun writeReset(streamId: Int, statusCode: ErrorCode) {
        synchronized(this) {
            if (closed) throw IOException("closed")
            frameHeader(streamId, 4, TYPE_RST_STREAM, 0)
            out.writeInt(statusCode.httpCode)
            out.flush()
        }
    }

    fun close() {
        synchronized(this) {
            if (closed) return
            closed = true
        }
        try {
            out.close()
        } catch (_: IOException) {
        }
    }

    companion object {
        private const val TYPE_RST_STREAM = 0x3
        private const val TYPE_PING = 0x6
        private const val FLAG_ACK = 0x1

        @JvmStatic
        fun fail(connection: Connection, e: IOException?) {
            Logger.get().log("connection " + connection.name + " failed", Logger.WARN, e)
            connection.close()
        }

        @JvmStatic
        fun pendingRequests(connection: Connection): MutableSet<Int> = connection.currentPushRequests

        /** Hidden-table accessor: the selector (first + second key) picks the member. */
        @JvmStatic
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? = when (key + check) {
            4 -> (args[0] as Connection).pushObserver
            else -> throw UnsupportedOperationException()
        }
    }
}
