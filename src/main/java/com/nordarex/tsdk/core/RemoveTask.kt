package com.nordarex.tsdk.core

class RemoveTask(
    private val _key: String,
    private val self: Connection,
    private val index: Int,
    private val id: ErrorCode
) : Task(_key, true) {

    override fun runOnce(): Long {
        (Connection.dispatch(arrayOf<Any?>(self), 193152246, -193152242, System.currentTimeMillis().toInt()) as PushObserver).onReset(id)
        synchronized(self) {
            Connection.pendingRequests(self).remove(index)
        }
        return -1L
    }
}
