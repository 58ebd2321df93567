package com.nordarex.tsdk.crypto

import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

object ConfigExecutors {
    /**
     * Built once, when ConfigExecutors is first used, and shared by all callers.
     */
    @JvmStatic
    val cachedThreadPool: TaskDispatcher = defaultPool()

    // Pool bounded by the number of available processors.
    @JvmStatic
    fun createDefaultExecutor(): TaskDispatcher {
        // Never below 1, which ThreadPoolExecutor requires of its maximum size.
        val cores = Runtime.getRuntime().availableProcessors()
        return customExecutor(30L, cores, NamedThreadFactory())
    }

    @JvmStatic
    fun singleThreadExecutor(): TaskDispatcher {
        return singleThreadExecutor(NamedThreadFactory())
    }

    private fun singleThreadExecutor(threadFactory: ThreadFactory): TaskDispatcher {
        // One worker thread, so tasks run in submission order.
        return TaskExecutor(Executors.newSingleThreadExecutor(threadFactory))
    }

    private fun defaultPool(): TaskDispatcher = namedExecutor(NamedThreadFactory())

    private fun namedExecutor(threadFactory: ThreadFactory): TaskDispatcher {
        return TaskExecutor(Executors.newCachedThreadPool(threadFactory))
    }

    private fun customExecutor(keepAliveSeconds: Long, maxThreads: Int, factory: ThreadFactory): TaskDispatcher {
        // Core size 0 lets every idle thread end after keepAliveSeconds; the unbounded queue never
        // rejects a submission.
        val executor = ThreadPoolExecutor(
            0,
            maxThreads,
            keepAliveSeconds,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            factory,
        )
        return TaskExecutor(executor)
    }
}
