package com.nordarex.tsdk.core

import java.io.IOException

class AlignmentTask(
    private val _key: String,
    private val self: Connection,
    private val frame: Int,
    private val listener: ErrorCode
) : Task(_key, true) {

    override fun runOnce(): Long {
        try {
            self.writeReset(frame, listener)
        } catch (e: IOException) {
            Connection.fail(self, e)
        }
        return -1L
    }
}
