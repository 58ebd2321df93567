package com.nordarex.tsdk.core

/**
 * A unit of work run by the connection's task queue. [runOnce] returns the delay in nanoseconds
 * before it should run again, or -1 when it is done.
 */
abstract class Task(
    val name: String,
    val cancelable: Boolean = true,
) {
    /** When the task should next run, on the queue's nanosecond clock; -1 until it is scheduled. */
    @JvmField var nextExecuteNanoTime: Long = -1L

    abstract fun runOnce(): Long

    override fun toString(): String = name
}
