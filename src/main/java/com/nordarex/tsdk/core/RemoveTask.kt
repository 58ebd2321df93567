/*
 * Reports the error code through onReset on a PushObserver taken from Connection.dispatch. Then,
 * while holding the connection's lock, it removes the stream id from the pending requests and
 * returns -1.
 */
package com.nordarex.tsdk.core

class RemoveTask(
    private val taskName: String,
    private val connection: Connection,
    private val streamId: Int,
    private val errorCode: ErrorCode
) : Task(taskName, true) {

    override fun runOnce(): Long {
        (Connection.dispatch(arrayOf<Any?>(connection), 193152246, -193152242, System.currentTimeMillis().toInt()) as PushObserver).onReset(errorCode)
        synchronized(connection) {
            Connection.pendingRequests(connection).remove(streamId)
        }
        return -1L
    }
}
