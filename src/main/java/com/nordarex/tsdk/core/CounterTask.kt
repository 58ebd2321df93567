package com.nordarex.tsdk.core

class CounterTask(
    private val _key: String,
    private val self: Connection,
    private val value: Int,
    private val position: Int,
) : Task(_key, true) {

    override fun runOnce(): Long {
        self.writePing(true, value, position)
        return -1L
    }
}
