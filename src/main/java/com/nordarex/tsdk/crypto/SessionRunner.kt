package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class SessionRunner(
    private val owner: Owner,
    private val binding: Invoker,
    private val fetcher: Fetcher,
) {

    /**
     * Runs one step of the session. If the binding is ready, its suspending call decides
     * whether the session runs again; otherwise the next request is fetched and handled.
     */
    suspend fun runSession(): EventResult {
        if (Invoker.dispatch(arrayOf<Any?>(binding), -147108672, 147108680, System.identityHashCode(binding)) as Boolean) {
            val result = suspendCoroutineUninterceptedOrReturn<Result2> { continuation ->
                Invoker.dispatch(arrayOf<Any?>(binding, continuation), 609269511, -609269508, System.identityHashCode(binding))
            }
            return when (Result2.dispatch(arrayOf<Any?>(result), 949611815, -949611813, System.identityHashCode(result)) as Kind) {
                Kind.A -> retry()
                Kind.B -> restart()
                else -> throw InvalidArgument(32, result.reason().toString())
            }
        }
        val request = fetcher.create()
        return when (Request.dispatch(arrayOf<Any?>(request), -1811925856, 1811925859, System.identityHashCode(request)) as Status) {
            Status.A -> checkRequest(request)
            Status.B -> dispatchResult()
        }
    }

    private fun dispatchResult(): EventResult = EventResult.DONE

    private fun checkRequest(request: Request): EventResult {
        if (Request.dispatch(arrayOf<Any?>(request), 885739007, -885739006, System.identityHashCode(request)) as Boolean) {
            val data = Request.dispatch(arrayOf<Any?>(request), -1412690702, 1412690710, System.identityHashCode(request)) as ByteArray
            // Nine bytes starting 9F 50 06: the six bytes after the header go to the current config.
            if (data.size == 9 &&
                data[0] == 0x9F.toByte() && data[1] == 0x50.toByte() && data[2] == 0x06.toByte()
            ) {
                val tagValue = data.copyOfRange(3, 9)
                owner.lookupConfig(
                    Clock.dispatch(arrayOf<Any?>(), -1022259385, 1022259398, System.currentTimeMillis().toInt()) as ConfigKey
                )?.update(tagValue)
            }
        }
        return EventResult.DONE
    }

    private suspend fun retry(): EventResult = runSession()

    private suspend fun restart(): EventResult = runSession()

    companion object {
        /**
         * Entry point taking the runner and a continuation in [args]; starts [runSession]
         * with that continuation and returns its result or the suspension marker.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
        fun dispatch(args: Array<Any?>, key: Int, check: Int, hash: Int): Any? {
            val runner = args[0] as SessionRunner
            val continuation = args[1] as Continuation<EventResult>
            return (SessionRunner::runSession as (SessionRunner, Continuation<EventResult>) -> Any?)(runner, continuation)
        }
    }
}
