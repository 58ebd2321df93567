package com.nordarex.tsdk.crypto

/** Counts the writes committed to the response store; a [WriteRequest] is one entry being written. */
class ConnectionPool {
    @JvmField var writeCount: Int = 0

    /** Commits what was written for one entry. */
    interface Editor {
        fun commit()
    }

    /** One entry being written through [editor]; done once its sink was closed. */
    class WriteRequest(val editor: Editor) {
        var done: Boolean = false
            private set

        fun markDone() {
            done = true
        }
    }
}
