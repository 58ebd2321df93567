/*
 * Runs one session step for a task runner, routing each of the four overrides through one static
 * dispatch table keyed by the sum of two integer keys. Every handler gets an args array whose
 * first element is the SessionFlow3 itself, and reads the owner, config and builder back through
 * its accessors. Two companion counters are shared by all instances, and every handler rewrites
 * them and checks their parity. process is the main path: it refreshes the owner's reference,
 * submits a launch by record id or by the first selection entry, links a session record, and then
 * starts a TransactionFlow on the caller's continuation.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

/**
 * Keeps the sink, dispatcher, delayed runner and reflection bridge as fields because the companion
 * handlers are static and reach them only through the instance passed in args[0]. The owner,
 * config and builder go to the superclass and are read back through owner(), config() and
 * requestBuilder().
 */
class SessionFlow3(
    owner: Owner,
    config: SessionConfig,
    requestBuilder: RequestBuilder,
    private val requestSink: RequestSink,
    private val dispatcher: SessionDispatcher,
    private val delayedRunner: DelayedRunner,
    private val reflectionBridge: ReflectionBridge
) : AbstractTaskRunner(owner, config, requestBuilder, requestSink) {
    /**
     * The keys sum to 3, which routes to runHandleUpdate. The identity hash is passed along but
     * ignored by dispatch.
     */
    override fun handleUpdate(update: StatusUpdate): EventResult {
        return dispatch(
            arrayOf(this, update), -1424923696, 1424923699, System.identityHashCode(this)
        ) as EventResult
    }

    /**
     * The keys sum to 2, which routes to runBuildRequest.
     */
    override fun buildRequest(task: TaskHandle): EventResult {
        return dispatch(
            arrayOf(this, task), 115518687, -115518685, System.identityHashCode(this)
        ) as EventResult
    }

    /**
     * The keys sum to 0, which matches no numbered case, so the else branch composes a default
     * request.
     */
    override fun initialResult(): EventResult {
        return dispatch(
            arrayOf(this), -1450733598, 1450733598, System.identityHashCode(this)
        ) as EventResult
    }

    /**
     * The continuation goes in as the third argument so runProcess can start TransactionFlow on
     * it. If dispatch returns COROUTINE_SUSPENDED the caller suspends; otherwise the returned
     * value is the result.
     */
    override suspend fun process(task: TaskHandle): EventResult =
        suspendCoroutineUninterceptedOrReturn { continuation ->
            dispatch(
                arrayOf(this, task, continuation), -1932052378, 1932052379, System.identityHashCode(this)
            )
        }

    /**
     * State here is shared by every SessionFlow3 instance, not kept per flow.
     */
    companion object {
        // Counters whose parity decides whether a handler returns or throws.
        private var primaryCounter = 1
        /**
         * Each update takes a value modulo 128, so both counters stay in 0..127.
         */
        private var secondaryCounter = 0

        // The handler index is the sum of the two keys; the hash does not affect it.
        @JvmStatic
        fun dispatch(args: Array<Any?>, keyA: Int, keyB: Int, hash: Int): Any? = when (keyA + keyB) {
            // Sums 1, 2 and 3 come from process, buildRequest and handleUpdate. Any other sum,
            // including initialResult's 0, falls to the else branch.
            1 -> runProcess(args)
            2 -> runBuildRequest(args)
            3 -> runHandleUpdate(args)
            else -> {
                val flow = args[0] as SessionFlow3
                secondaryCounter = (primaryCounter + 0x21) % 128
                // The bridge call's keys sum to 0, and it runs before compose, with the truncated
                // current time as its hash.
                ReflectionBridge.dispatch(
                    arrayOf(flow.owner()), 1467806678, -1467806678, System.currentTimeMillis().toInt()
                )
                // Composes with defaults and nulls and returns the composed value unchanged.
                val result = RequestBuilder.compose(
                    flow.requestBuilder(), flow.owner(), flow.config(), RequestMode.DEFAULT,
                    null, null, null, RequestKind.DEFAULT, null, false, 184
                )
                primaryCounter = (secondaryCounter + 0x2d) % 128
                result
            }
        }

        /**
         * Applies three values read from the update to the owner and returns UNCHANGED. Starting
         * from counters 1 and 0, next is 1 + 0x4b = 76, which is even, so no exception is thrown.
         */
        private fun runHandleUpdate(args: Array<Any?>): Any {
            val flow = args[0] as SessionFlow3
            val update = args[1] as StatusUpdate
            val next = primaryCounter + 0x4b
            secondaryCounter = next % 128
            // Because applyStatus runs inside also before the parity check, the owner is already
            // updated even when the check throws.
            return EventResult.UNCHANGED.also {
                flow.owner().applyStatus(
                    StatusUpdate.dispatch(
                        arrayOf(update), -971238420, 971238424, System.identityHashCode(update)
                    ) as Int?,
                    StatusUpdate.dispatch(
                        arrayOf(update), 1378587389, -1378587388, System.identityHashCode(update)
                    ) as Int?,
                    StatusUpdate.dispatch(
                        arrayOf(update), 1816300930, -1816300927, System.identityHashCode(update)
                    ) as RecordHolder?
                )
                if (next % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
            }
        }

        /**
         * Composes a full request from the owner, config, fixed enum values, three zero bytes and
         * the payload read from the task.
         */
        private fun runBuildRequest(args: Array<Any?>): Any {
            val flow = args[0] as SessionFlow3
            val task = args[1] as TaskHandle
            primaryCounter = (secondaryCounter + 23) % 128
            ReflectionBridge.dispatch(
                arrayOf(flow.owner()), 1467806678, -1467806678, System.currentTimeMillis().toInt()
            )
            val builder = flow.requestBuilder()
            val owner = flow.owner()
            val config = flow.config()
            val terminal = Terminal.PRIMARY
            val actionType = ActionType.STANDARD
            val bytes = ByteArray(3)
            primaryCounter = (secondaryCounter + 0x6f) % 128
            for (index in 0 until 3) {
                primaryCounter = (secondaryCounter + 0x17) % 128
                bytes[index] = 0
                secondaryCounter = (primaryCounter + 0x29) % 128
            }
            val mode = RequestMode.DEFAULT
            val qualifier = ValueQualifier.DEFAULT
            val secondTerminal = Terminal.PRIMARY
            // The payload comes from the task's own dispatch, and its keys sum to 5.
            val payload = TaskHandle.dispatch(
                arrayOf(task), -1653457936, 1653457941, System.identityHashCode(task)
            ) as TaskPayload
            // The trailing 4193280 is passed through unchanged.
            val result = RequestBuilder.composeFull(
                builder, owner, config, terminal, actionType, bytes, mode, qualifier, false,
                secondTerminal, payload, null, null, null, null, null, null, null, null,
                false, false, 4193280
            )
            // Traced from counters 1 and 0, primaryCounter is 23 after the loop, so next is 66,
            // which is even, and the result is returned.
            val next = primaryCounter + 43
            secondaryCounter = next % 128
            if (next % 2 != 0) {
                throw NullPointerException()
            }
            return result
        }

        /**
         * The steps run in order: refresh the reference, launch, pick the linked record, link it
         * into the store, then run the transaction.
         */
        private fun runProcess(args: Array<Any?>): Any? {
            val flow = args[0] as SessionFlow3
            val task = args[1] as TaskHandle
            @Suppress("UNCHECKED_CAST")
            val continuation = args[2] as Continuation<Any?>
            // From the initial counter 1, start is 26, which is even, so the check at 142 passes.
            val start = primaryCounter + 0x19
            secondaryCounter = start % 128
            // This id is read before any update and is reused later for the reference comparison
            // and for the fallback record.
            val recordId = flow.owner().recordId()
            val holderOwner = flow.owner()
            // The holder comes from the owner's dispatch, and its record may be null.
            val record = (Owner.dispatch(
                arrayOf(holderOwner), 915585916, -915585914, System.identityHashCode(holderOwner)
            ) as RecordHolder).record()
            val owner = flow.owner()
            if (start % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }

            // The reference is null when there is no record or the record has no details;
            // otherwise it is the details' reference.
            val reference: String?
            if (record == null) {
                val current = secondaryCounter
                primaryCounter = (current + 0x6f) % 128
                if ((current + 0x6f) % 2 == 0) {
                    throw NullPointerException()
                }
                primaryCounter = (current + 0x71) % 128
                reference = null
            } else {
                val details = record.details()
                if (details != null) {
                    reference = details.reference()
                    secondaryCounter = (primaryCounter + 0x3b) % 128
                } else {
                    val next = primaryCounter + 0x25
                    secondaryCounter = next % 128
                    if (next % 2 != 0) {
                        throw NullPointerException()
                    }
                    primaryCounter = (secondaryCounter + 0x1d) % 128
                    reference = null
                }
            }
            owner.updateReference(reference)

            // With an id present, it launches from BaseDecoder's decoding of the id and sets
            // BY_ID. Without one, it tries the first selection entry and sets BY_SELECTION, and
            // otherwise sets NONE.
            val currentId = flow.owner().recordId()
            if (currentId != null) {
                val launch = LaunchRequestBuilder(BaseDecoder.decode(currentId, 2))
                flow.requestSink.submitLaunch(launch)
                flow.owner().updateState(LaunchSource.BY_ID)
                secondaryCounter = (primaryCounter + 0x53) % 128
            } else {
                val pending = flow.owner().pendingData()
                var launched = false
                if (pending != null) {
                    val next = secondaryCounter + 0x2b
                    primaryCounter = next % 128
                    // On an even sum, this path evaluates the entries and then throws.
                    if (next % 2 == 0) {
                        (SelectionReader.dispatch(
                            arrayOf(pending), 2106415163, -2106415163, System.identityHashCode(pending)
                        ) as SelectionList).entries().isEmpty()
                        throw NullPointerException()
                    }
                    // The selection list is fetched anew for each use, and only entry 0's primary
                    // and secondary values are used.
                    if (!(SelectionReader.dispatch(
                            arrayOf(pending), 2106415163, -2106415163, System.identityHashCode(pending)
                        ) as SelectionList).entries().isEmpty()
                    ) {
                        val request = SelectionLaunchRequest(
                            (SelectionReader.dispatch(
                                arrayOf(pending), 2106415163, -2106415163, System.identityHashCode(pending)
                            ) as SelectionList).entries()[0].primaryValue(),
                            (SelectionReader.dispatch(
                                arrayOf(pending), 2106415163, -2106415163, System.identityHashCode(pending)
                            ) as SelectionList).entries()[0].secondaryValue()
                        )
                        flow.requestSink.submitSelection(request)
                        flow.owner().updateState(LaunchSource.BY_SELECTION)
                        primaryCounter = (secondaryCounter + 0x47) % 128
                        launched = true
                    }
                }
                // The flag makes NONE cover both a missing pending value and an empty entry list.
                if (!launched) {
                    flow.owner().updateState(LaunchSource.NONE)
                    primaryCounter = (secondaryCounter + 33) % 128
                }
            }

            // The task's record is linked only if the task's flag is true, RecordStore.matches
            // accepts the task bytes, and the record's details reference equals the id captured at
            // the start. The details()!! throws if that record has no details.
            var linked: SessionRecord? = null
            if (TaskHandle.dispatch(arrayOf(task), 885739007, -885739006, System.identityHashCode(task)) as Boolean) {
                secondaryCounter = (primaryCounter + 0x61) % 128
                if (RecordStore.matches(
                        flow.owner(),
                        TaskHandle.dispatch(
                            arrayOf(task), -1412690702, 1412690710, System.identityHashCode(task)
                        ) as ByteArray
                    )
                ) {
                    secondaryCounter = (primaryCounter + 25) % 128
                    if (recordId == (TaskHandle.dispatch(
                            arrayOf(task), -1120439641, 1120439648, System.identityHashCode(task)
                        ) as SessionRecord).details()!!.reference()
                    ) {
                        secondaryCounter = (primaryCounter + 99) % 128
                        linked = TaskHandle.dispatch(
                            arrayOf(task), -1120439641, 1120439648, System.identityHashCode(task)
                        ) as SessionRecord?
                        secondaryCounter = (primaryCounter + 0x5b) % 128
                    }
                }
            }
            // Otherwise a fallback record is built from the captured id, with 125 or 30 chosen by
            // the parity of next.
            if (linked == null) {
                val next = primaryCounter + 0x6b
                secondaryCounter = next % 128
                val mask = if (next % 2 != 0) 125 else 30
                linked = SessionRecord.Factory.create(recordId, null, null, false, mask)
                secondaryCounter = (primaryCounter + 0x1f) % 128
            }

            // The owner is used as a RecordStore. The find result is forced with !!, so a missing
            // entry throws before link runs.
            val store: RecordStore = flow.owner()
            store.find(
                ByteRangeCopier.dispatch(
                    emptyArray(), -625532248, 625532531, System.currentTimeMillis().toInt()
                ) as RecordKey
            )!!.link(linked)

            // The lambda starts on the caller's continuation without interception. If
            // TransactionFlow suspends, the result is COROUTINE_SUSPENDED and the continuation is
            // resumed later with its value.
            val result = suspend {
                TransactionFlow(
                    flow.requestBuilder(), flow.reflectionBridge
                ).execute(
                    flow.owner(), flow.config(),
                    flow.dispatcher, flow.requestSink,
                    flow.delayedRunner
                )
            }.startCoroutineUninterceptedOrReturn(continuation)
            // This check runs after the transaction has already been started on the continuation.
            val next = primaryCounter + 35
            secondaryCounter = next % 128
            if (next % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return result
        }
    }
}
