/*
 * Sends a ping through the connection with the flag true and both payload values, then returns -1.
 */
package com.nordarex.tsdk.core

class CounterTask(
    private val taskName: String,
    private val connection: Connection,
    private val payload1: Int,
    private val payload2: Int,
) : Task(taskName, true) {

    override fun runOnce(): Long {
        connection.writePing(true, payload1, payload2)
        return -1L
    }
}
