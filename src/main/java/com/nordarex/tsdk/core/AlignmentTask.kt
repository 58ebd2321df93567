/*
 * Writes a reset for the given stream id and error code. An IOException is passed to
 * Connection.fail instead of escaping, and -1 is returned.
 */
package com.nordarex.tsdk.core

import java.io.IOException

class AlignmentTask(
    private val taskName: String,
    private val connection: Connection,
    private val streamId: Int,
    private val errorCode: ErrorCode
) : Task(taskName, true) {

    override fun runOnce(): Long {
        try {
            connection.writeReset(streamId, errorCode)
        } catch (e: IOException) {
            Connection.fail(connection, e)
        }
        return -1L
    }
}
