/*
 * Adapts an ExecutorService to TaskDispatcher. submit wraps a lambda in a Callable, and
 * executeAsync queues a Runnable that later hands the lambda to a SafeRunner on a pool thread.
 * Each entry point goes through the companion's dispatch, which picks a routine by the sum of its
 * first two integer arguments and takes its operands packed in an Array<Any?>. Work therefore
 * crosses threads twice: the caller's thread enters dispatch to submit, and the pool thread
 * re-enters dispatch to run the lambda. The companion's stateA and stateB are shared by every
 * TaskExecutor instance.
 */
package com.nordarex.tsdk.crypto

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future

/** Runs tasks on the given [ExecutorService]. */
class TaskExecutor(private val executor: ExecutorService) : TaskDispatcher {
    /**
     * The constants sum to 3, selecting submitTask; the returned Future is cast unchecked to
     * Future<T>.
     */
    override fun <T> submit(function: () -> T): Future<T> =
        dispatch(
            arrayOf<Any?>(this, function),
            -926792378,
            926792381,
            System.identityHashCode(this)
        ) as Future<T>

    /**
     * Locks on this instance, so concurrent shutdown calls on one TaskExecutor run one at a time.
     */
    @Synchronized
    fun shutdownExecutor() {
        val counter = stateB
        val i = counter and 1
        val i1 = ((counter xor 1) or i) shl 1
        val i2 = -((counter or 1) and i.inv())
        val i3 = ((i1 or i2) shl 1) - (i2 xor i1)
        stateA = i3 % 128
        if (i3 % 2 != 0) {
            // An executor that is already shut down is left untouched, and shutdown is called only
            // on a live pool.
            if (executor.isShutdown) {
                stateA = (stateB + 115) % 128
                return
            }
            executor.shutdown()
            stateB = (stateA + 63) % 128
            return
        }
        executor.isShutdown
        throw NullPointerException()
    }

    override fun executeAsync(
        renderer: SafeRunner,
        function: () -> Unit
    ) {
        // The constants sum to 1, selecting submitRun, which queues the work and returns without
        // waiting for it.
        dispatch(
            arrayOf<Any?>(this, renderer, function),
            1447259591,
            -1447259590,
            System.identityHashCode(this)
        )
    }

    companion object {
        // Call counters; their parity picks between the normal path and a throwing one.
        private var stateA = 1

        private var stateB = 0

        /** Picks the implementation by the value of `i + i1`. */
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            // The operands are packed differently per routine: index 0 is the TaskExecutor for
            // submitTask and submitRun, the lambda for invokeSync, and the SafeRunner for
            // executeDirect.
            val i3 = i.inv()
            val i4 = i2.inv()
            val i5 = (i or i1).inv()
            val i6 = i3 or i1.inv()
            val selector = i * -716 + i1 * 1435 + (i1 or i3) * -1434 +
                ((i4 or i1).inv() or i5 or (i6 or i2).inv()) * 717 +
                (i5 or (i6 or i4).inv() or (i1 or i2).inv()) * 717
            return when (selector) {
                1 -> submitRun(os)
                2 -> invokeSync(os)
                3 -> submitTask(os)
                else -> executeDirect(os)
            }
        }

        /** Submits the task and returns its [Future]. */
        private fun submitTask(os: Array<Any?>): Any? {
            // Expects the TaskExecutor at index 0 and the lambda at index 1.
            val taskExecutor = os[0] as TaskExecutor
            val function = os[1] as () -> Any?
            val counter = stateA
            val i1 = (counter xor 0x3c) + ((counter and 0x3c) shl 1) - 1
            stateB = i1 % 128
            // The Callable re-enters dispatch through dispatchInvoke, so the lambda runs in
            // invokeSync on a pool thread, and its result or exception reaches the caller through
            // Future.get.
            val future = taskExecutor.executor.submit(Callable { dispatchInvoke(function) })
            val counter1 = stateA
            val i3 = counter1 and 0x17
            val i4 = (counter1 or 0x17) and i3.inv()
            val i5 = i3 shl 1
            val i6 = (i4 and i5) + (i4 or i5)
            stateB = i6 % 128
            if (i6 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return future
        }

        private fun runOnExecutor(
            renderer: SafeRunner,
            function: () -> Unit
        ) {
            // The constants sum to 0, which matches no case, so this falls through to
            // executeDirect with the SafeRunner at index 0.
            dispatch(
                arrayOf<Any?>(renderer, function),
                -2076519511,
                2076519511,
                System.currentTimeMillis().toInt()
            )
        }

        /**
         * The constants sum to 2, selecting invokeSync, which runs the lambda on the current
         * thread.
         */
        private fun dispatchInvoke(function: () -> Any?): Any? =
            dispatch(
                arrayOf<Any?>(function),
                -1205246953,
                1205246955,
                System.currentTimeMillis().toInt()
            )

        private fun invokeSync(
            os: Array<Any?>
        ): Any? {
            // Only index 0 is read here; when reached from submitTask, this runs on the executor's
            // thread, not the submitter's.
            val function = os[0] as () -> Any?
            val counter = stateB
            val i = (counter and 0x16) + (counter or 0x16)
            val i1 = i.inv() + (i shl 1)
            stateA = i1 % 128
            if (i1 % 2 != 0) {
                val result = function()
                val counter1 = stateB
                val i2 = counter1 and 0x57
                val i3 = counter1 or 0x57
                val i4 = ((i2 or i3) shl 1) - (i3 xor i2)
                stateA = i4 % 128
                return result
            }
            function()
            throw NullPointerException()
        }

        private fun submitRun(
            os: Array<Any?>
        ): Any? {
            // Expects the TaskExecutor, the SafeRunner and the lambda, in that order.
            val taskExecutor = os[0] as TaskExecutor
            val renderer = os[1] as SafeRunner
            val function = os[2] as () -> Unit
            val counter = stateA
            val i = (counter xor 1) + ((counter and 1) shl 1)
            stateB = i % 128
            // The Future from submit is discarded, so the caller of executeAsync gets no handle on
            // completion or failure.
            taskExecutor.executor.submit(Runnable { runOnExecutor(renderer, function) })
            if (i % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return null
        }

        private fun executeDirect(
            os: Array<Any?>
        ): Any? {
            // Unlike submitRun, this array carries no TaskExecutor, because runOnExecutor packs
            // only the runner and the lambda.
            val renderer = os[0] as SafeRunner
            val function = os[1] as () -> Unit
            val counter = stateB
            val i1 = (counter or 0x6b) shl 1
            val i2 = -((counter.inv() and 0x6b) or (counter and 0x6b.inv()))
            val i3 = ((i1 or i2) shl 1) - (i2 xor i1)
            stateA = i3 % 128
            // The lambda is handed to the SafeRunner on the pool thread that took the Runnable
            // from submitRun.
            renderer.execute(function)
            if (i3 % 2 != 0) {
                val counter1 = stateA
                val i4 = ((counter1 and 0x61.inv()) or (counter1.inv() and 0x61)) - ((counter1 and 0x61) shl 1).inv() - 1
                stateB = i4 % 128
                if (i4 % 2 == 0) {
                    return null
                }
            }
            throw NullPointerException()
        }
    }
}
