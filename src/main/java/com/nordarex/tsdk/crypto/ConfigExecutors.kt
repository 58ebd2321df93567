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
        // The unbounded queue never rejects a submission, and the pool grows past its core size only
        // when the queue is full, so the core size is maxThreads; core threads time out, so every
        // idle thread ends after keepAliveSeconds.
        val executor = ThreadPoolExecutor(
            maxThreads,
            maxThreads,
            keepAliveSeconds,
            TimeUnit.SECONDS,
            LinkedBlockingQueue(),
            factory,
        )
        executor.allowCoreThreadTimeOut(true)
        return TaskExecutor(executor)
    }
}
