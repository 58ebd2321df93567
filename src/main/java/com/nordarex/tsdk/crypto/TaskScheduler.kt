/*
 * Wraps an injected scheduling function and keeps the future it returns, so a later cancel can
 * stop the pending task and clear the handle.
 */
package com.nordarex.tsdk.crypto

import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

class TaskScheduler(
    private val scheduler: (Runnable, Long, TimeUnit) -> ScheduledFuture<*>,
) : Scheduler {
    private var future: ScheduledFuture<*>? = null

    // The flag is ignored: a running task is never interrupted.
    override fun cancel(mayInterrupt: Boolean) {
        future?.cancel(false)
        future = null
    }

    override fun schedule(task: Runnable, delay: Long, unit: TimeUnit) {
        // Only the latest handle is kept, so cancel acts on the task scheduled last.
        future = scheduler(task, delay, unit)
    }

}
