/*
 * Runs an in-process publish/subscribe bus. Public functions are registered under the class of
 * their first parameter. Each fired event goes onto a bounded queue, and a drain task on a fixed
 * thread pool delivers it asynchronously to the subscribers registered for exactly that event's
 * runtime class. Callers and workers share subscribersMap and eventQueue, so both are concurrent
 * collections.
 */
package com.welvetix.sdk.core.service.eventbus

import com.welvetix.sdk.core.exception.ZoopException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentSkipListSet
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import kotlin.jvm.internal.CallableReference
import kotlin.reflect.KClass
import kotlin.reflect.KFunction
import kotlin.reflect.KVisibility

class InternalEventBusService(
    private val numberOfWorkers: Int = Runtime.getRuntime().availableProcessors(),
    private val maxPendingEvent: Int = 2048
) : EventBusService {

    companion object {
        /**
         * subscribe rejects any function whose visibility is not in this list.
         */
        private val AVAILABLE_VISIBILITIES = arrayListOf(KVisibility.PUBLIC)
    }

    private val workers = Executors.newFixedThreadPool(
        numberOfWorkers, CPUAffinityThreadFactory()
    )

    /**
     * Once maxPendingEvent events are waiting, fire blocks in put until a worker takes one.
     */
    private val eventQueue = LinkedBlockingQueue<Any>(maxPendingEvent)

    private val subscribersMap: MutableMap<KClass<*>,
        ConcurrentSkipListSet<KFunction<Unit>>> = ConcurrentHashMap()

    // Subscribers are ordered (and deduplicated) by their hash code, then by bound receiver
    private val comparator = Comparator<KFunction<Unit>> { lhs, rhs ->
        val byHash = lhs.hashCode().compareTo(rhs.hashCode())
        if (byHash != 0 || lhs == rhs) byHash
        else receiverHash(lhs).compareTo(receiverHash(rhs))
    }

    /**
     * Unbound references give a null receiver, whose hashCode() is 0.
     */
    private fun receiverHash(function: KFunction<Unit>): Int =
        (function as? CallableReference)?.boundReceiver.hashCode()

    private fun work() {
        // Each task drains until the queue looks empty, so tasks from several fire calls can run
        // on different workers at once.
        while (!eventQueue.isEmpty()) {
            val event = eventQueue.take()
            val subscribers = getSubscribers(event::class)
            for (subscriber in subscribers) {
                try {
                    // A throwing subscriber is only logged, so the remaining subscribers for this
                    // event still run.
                    subscriber.call(event)
                } catch (error: Throwable) {
                    error.printStackTrace()
                }
            }
        }
    }

    override fun fire(event: Any) {
        eventQueue.put(event)
        checkAvailableWorkRoom()
    }

    private fun checkAvailableWorkRoom() {
        // One drain task is submitted per fired event; a task that finds the queue already emptied
        // ends at once.
        workers.execute(::work)
    }

    @Throws(ZoopException::class)
    override fun subscribe(subject: KFunction<Unit>) {
        if (subject.visibility !in AVAILABLE_VISIBILITIES) {
            throw ZoopException(
                "event subscribers must have such [${
                    AVAILABLE_VISIBILITIES.joinToString(
                        ", "
                    )
                }] visibility"
            )
        }
        val eventClass = getEventTargetClass(subject)
        // compute creates the set atomically on first subscription; adding an equal function again
        // leaves the set unchanged.
        subscribersMap.compute(eventClass) { _, set ->
            (set ?: ConcurrentSkipListSet(comparator)).apply { add(subject) }
        }
    }

    override fun unsubscribe(subject: KFunction<Unit>) {
        val eventClass = getEventTargetClass(subject)
        val theseSubscribers = getSubscribers(eventClass)
        theseSubscribers.remove(subject)
        // getSubscribers creates an empty set when none existed, so the entry is dropped here;
        // computeIfPresent rechecks emptiness atomically in case a subscribe ran in between.
        if (theseSubscribers.isEmpty()) {
            subscribersMap.computeIfPresent(eventClass) { _, set -> if (set.isEmpty()) null else set }
        }
    }

    // The event type is the type of the subscriber's first parameter
    private fun getEventTargetClass(kFunction: KFunction<Unit>): KClass<*> {
        // Throws if the function has no parameters or its first parameter's type is not a class.
        return kFunction.parameters.first().type.classifier as KClass<*>
    }

    private fun getSubscribers(targetEvent: KClass<*>): MutableSet<KFunction<Unit>> {
        return subscribersMap.computeIfAbsent(targetEvent) { ConcurrentSkipListSet(comparator) }
    }

    private class CPUAffinityThreadFactory : ThreadFactory {
        private val availableProcessors = Runtime.getRuntime().availableProcessors()
        /**
         * Processor numbers count down; with 4 processors the list is [4, 3, 2, 1].
         */
        private val cpus: List<Int> = (1..availableProcessors).reversed().toList()

        private var nextCpuIndex = 0
        private fun getNextCpu(): Int {
            val result = nextCpuIndex
            // Wraps around, so with 4 processors the fifth thread is named #4 again.
            nextCpuIndex = (nextCpuIndex + 1) % availableProcessors
            return cpus[result]
        }

        override fun newThread(r: Runnable?): Thread {
            return Thread(r).apply {
                name = "EventBus Worker #${getNextCpu()}"
                priority = Thread.MAX_PRIORITY
                setUncaughtExceptionHandler { _, exception ->
                    handleUncaughtException(exception)
                }
            }
        }

        private fun handleUncaughtException(exception: Throwable) {
            exception.printStackTrace()
        }
    }
}
