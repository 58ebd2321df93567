/*
 * Runs each block inside a Task and passes anything it throws to the subclass's exceptionHandler
 * instead of letting it out of execute.
 */
package com.nordarex.tsdk.crypto

import java.util.concurrent.atomic.AtomicInteger

abstract class SafeRunner {
    internal class Task(
        val action: () -> Unit,
        // Defaults to the next value of a shared counter, written in hex.
        override var id: String = counter.addAndGet(1).toString(16))
    : TaskLike {

        override fun toString(): String = id

        companion object {
            /**
             * Shared by every Task, so the first id is "1" and the tenth is "a".
             */
            private val counter = AtomicInteger(0)
        }
    }

    fun execute(block: () -> Unit) {
        runTask(Task(block))
    }
    private fun runTask(task: Task) {
        // Catches Throwable, so Errors reach exceptionHandler too; execute throws only if the
        // handler does.
        try {
            task.action()
        } catch (t: Throwable) {
            exceptionHandler(t)
        }
    }

    protected abstract fun exceptionHandler(throwable: Throwable)
}
