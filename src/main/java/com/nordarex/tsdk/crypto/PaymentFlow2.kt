/*
 * Runs one step of a transaction session for an owner. run builds the opening request and process
 * builds a continuing response from an event's payload. handleEvent validates an event, takes the
 * first pending entry from the owner's record decoder, and may add event bytes to the owner's
 * buffer, up to 2048 bytes. It then posts the next pending text or element through the dispatcher
 * and hands off to a RequestProcessor. The steps share state through the owner (recordDecoder
 * entries, buffer, modeFlag, outcome), and the companion's dispatchCall reaches each member
 * through a number.
 */
package com.nordarex.tsdk.crypto

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/**
 * Task runner for a transaction session: builds the requests and responses for the [Owner]
 * and handles the events it receives.
 */
class PaymentFlow2(
    owner: Owner,
    details: DetailsFieldAdapter,
    requestBuilder: RequestBuilder,
    private val dispatcher: SessionDispatcher,
    private val source: DelayedRunner,
    private val sessionHelper: ReflectionBridge,
    private val recordStore: RecordStore
) : AbstractTaskRunner(owner, details, requestBuilder, dispatcher) {

    /**
     * Builds the opening request of the session: STANDARD type, INITIAL start mode and isRetry
     * false. A RecordStore call on the owner comes first.
     */
    override fun run(): EventResult {
        RecordStore.dispatchCall(arrayOf<Any?>(owner), 1467806678, -1467806678, System.currentTimeMillis().toInt())
        return requestBuilder.buildRequest(
            owner, details, RequestType.STANDARD,
            startMode = StartMode.INITIAL, isRetry = false
        )
    }

    /**
     * Passes three values read from info to owner.updateStatus; the casts are nullable, so any of
     * them may be null. The result is always EMPTY.
     */
    override fun handleFailure(info: FailureInfo): EventResult {
        owner.updateStatus(
            FailureInfo.dispatchCall(arrayOf<Any?>(info), -971238420, 971238424, System.identityHashCode(info)) as Int?,
            FailureInfo.dispatchCall(arrayOf<Any?>(info), 1378587389, -1378587388, System.identityHashCode(info)) as Int?,
            FailureInfo.dispatchCall(arrayOf<Any?>(info), 1816300930, -1816300927, System.identityHashCode(info)) as RecordSet?
        )
        return EventResult.EMPTY
    }

    override fun process(event: SuspendableBase): EventResult {
        RecordStore.dispatchCall(arrayOf<Any?>(owner), 535978988, -535978985, System.currentTimeMillis().toInt())
        // Three zero bytes are sent as the response data of every continuing step.
        val data = ByteArray(3) { 0 }
        val payload = SuspendableBase.dispatchCall(
            arrayOf<Any?>(event), -1653457936, 1653457941, System.identityHashCode(event)
        ) as EventPayload?
        return requestBuilder.buildResponse(
            owner, details, Terminal.ACTIVE, Phase.CONTINUE, data, RequestType.STANDARD,
            ValueQualifier.DEFAULT, false, Terminal.ACTIVE, payload
        )
    }

    /**
     * Rejects an invalid event, consumes one pending entry and may abort through shouldAppend. It
     * then applies the event's records, may buffer its bytes, may switch to a fallback record, and
     * records the dispatch outcome before delegating to RequestProcessor.
     */
    override suspend fun handleEvent(event: SuspendableBase): EventResult {
        val isValid = SuspendableBase.dispatchCall(
            arrayOf<Any?>(event), 885739007, -885739006, System.identityHashCode(event)
        ) as Boolean
        // An invalid event ends the session at once with a final FINISHED/COMPLETE response
        // carrying bytes taken from the event.
        if (!isValid) {
            return buildEventAbortResponse(owner, details, event)
        }
        // A null decoder or null entries list gives SdkException(34); an empty list makes get(0)
        // throw instead.
        val entry = (owner.recordDecoder?.let { decode(it) } as RecordEntries?)?.entries?.get(0)
            ?: throw SdkException(34)
        val collectData = ElementEntry.dispatchCall(
            arrayOf<Any?>(entry), 1012973479, -1012973479, System.identityHashCode(entry)
        ) as Boolean
        // Both values are read before the entry is removed from the list just below, so
        // dispatchPending later starts from the following entry.
        val entryType = ElementEntry.dispatchCall(
            arrayOf<Any?>(entry), 567828599, -567828598, System.identityHashCode(entry)
        ) as Byte
        (owner.recordDecoder?.let { decode(it) } as RecordEntries?)?.entries?.removeAt(0)
        // A false result ends the session with a final response that has no data (NO_DATA).
        if (!shouldAppend(entryType, event, owner)) {
            return buildAbortResponse(owner, details)
        }
        applyRecords(event.records, owner)
        // Data is collected only when the entry asks for it and the owner's modeFlag is 0x80.
        if (collectData && owner.modeFlag == 0x80.toUByte()) {
            // Entry types up to 10 append the whole record value; larger types append the event's
            // raw data, and only for one tag.
            if (entryType <= 10) {
                val length = eventRecord(event).value.size
                // The buffer is capped at 2048 bytes. For example, with 2000 bytes held, a 40-byte
                // value fits (48 >= 40) but a 60-byte value does not, so a DataRequest goes to the
                // Decoder with an empty callback instead.
                if (2048 - owner.buffer.size >= length) {
                    owner.buffer = owner.buffer + eventRecord(event).value
                } else {
                    val request = DataRequest(owner)
                    Decoder.dispatchCall(
                        arrayOf<Any?>(request, { _: Any? -> }), -162011425, 162011427,
                        System.identityHashCode(request)
                    )
                }
            } else {
                val length = eventData(event).size
                val tagId = eventRecord(event).tag.id
                // Both conditions must hold: the tag must match and the data must fit; otherwise
                // the same DataRequest path is taken.
                if (tagId == decryptString(-274119177, 274119224) && 2048 - owner.buffer.size >= length) {
                    owner.buffer = owner.buffer + eventData(event)
                } else {
                    val request = DataRequest(owner)
                    Decoder.dispatchCall(
                        arrayOf<Any?>(request, { _: Any? -> }), -162011425, 162011427,
                        System.identityHashCode(request)
                    )
                }
            }
        }
        val stateRequest = StateRequest(owner)
        // The state check runs only outside mode 0x80. When the state is not accepted and the
        // owner holds any of the listed tags, the decoder is replaced with one built from a record
        // made from the fallback tag id.
        if (owner.modeFlag != 0x80.toUByte() && !(decode(stateRequest) as StateResult).accepted) {
            val tags = listOf(
                decryptString(-924164799, 924164835),
                decryptString(-379289945, 379290005),
                decryptString(1915925688, -1915925343),
                decryptString(1196236112, -1196235837),
                decryptString(1672930644, -1672930636),
                decryptString(-1035682771, 1035682891),
                decryptString(1983406315, -1983406097),
                decryptString(-1626831878, 1626831945),
                decryptString(1824435141, -1824434907),
                decryptString(-1139173515, 1139173735),
                decryptString(25733392, -25733346)
            )
            if (owner.containsAny(tags)) {
                owner.recordDecoder = RecordDecoder(DataRecord.create(StringTable.fallbackTag().id))
            }
        }
        // The outcome is stored on the owner before RequestProcessor runs, so the processor sees
        // this step's result.
        owner.outcome = dispatchPending(dispatcher, owner)
        return RequestProcessor(requestBuilder, recordStore)
            .process(owner, details, source, dispatcher, sessionHelper)
    }

    /**
     * Ends the session with a final FINISHED response; its data is read from the event and marked
     * WITH_DATA.
     */
    private fun buildEventAbortResponse(
        owner: Owner,
        details: DetailsFieldAdapter,
        event: SuspendableBase
    ): EventResult {
        RecordStore.dispatchCall(arrayOf<Any?>(owner), 1467806678, -1467806678, System.currentTimeMillis().toInt())
        return requestBuilder.buildResponse(
            owner, details, Terminal.FINISHED, Phase.COMPLETE,
            requestType = RequestType.STANDARD,
            isFinal = true,
            nextTerminal = Terminal.FINISHED,
            responseData = SuspendableBase.dispatchCall(
                arrayOf<Any?>(event), -293941066, 293941070, System.identityHashCode(event)
            ) as ByteArray?,
            resultCode = ResultCode.WITH_DATA
        )
    }

    /**
     * Same final FINISHED response as buildEventAbortResponse, but with no data and
     * ResultCode.NO_DATA.
     */
    private fun buildAbortResponse(owner: Owner, details: DetailsFieldAdapter): EventResult {
        RecordStore.dispatchCall(arrayOf<Any?>(owner), 1467806678, -1467806678, System.currentTimeMillis().toInt())
        return requestBuilder.buildResponse(
            owner, details, Terminal.FINISHED, Phase.COMPLETE,
            requestType = RequestType.STANDARD,
            isFinal = true,
            nextTerminal = Terminal.FINISHED,
            resultCode = ResultCode.NO_DATA
        )
    }

    companion object {
        /**
         * Routes a call to the member selected by the sum of [key] and [offset]; [salt] does not
         * affect the choice.
         */
        @JvmStatic
        fun dispatchCall(args: Array<Any?>, key: Int, offset: Int, salt: Int): Any? {
            // Only key + offset matters, in wrapping Int arithmetic. For example, key 5 with
            // offset -1 gives 4 and calls shouldAppend; any sum outside 1..8, zero included, calls
            // process.
            return when (key + offset) {
                1 -> (args[0] as PaymentFlow2).handleFailure(args[1] as FailureInfo)
                // Starts handleEvent on the caller's continuation. The return value is either the
                // finished EventResult or the coroutine suspension marker.
                2 -> {
                    val flow = args[0] as PaymentFlow2
                    val event = args[1] as SuspendableBase
                    @Suppress("UNCHECKED_CAST")
                    val continuation = args[2] as Continuation<EventResult>
                    (suspend { flow.handleEvent(event) }).startCoroutineUninterceptedOrReturn(continuation)
                }
                3 -> {
                    @Suppress("UNCHECKED_CAST")
                    applyRecords(args[0] as List<DataRecord>, args[1] as Owner)
                    // applyRecords returns nothing, so this branch yields null.
                    null
                }
                4 -> shouldAppend(args[0] as Byte, args[1] as SuspendableBase, args[2] as Owner)
                5 -> (args[0] as PaymentFlow2).buildAbortResponse(args[1] as Owner, args[2] as DetailsFieldAdapter)
                6 -> (args[0] as PaymentFlow2).run()
                7 -> dispatchPending(args[0] as SessionDispatcher, args[1] as Owner)
                8 -> (args[0] as PaymentFlow2).buildEventAbortResponse(
                    args[1] as Owner, args[2] as DetailsFieldAdapter, args[3] as SuspendableBase
                )
                else -> (args[0] as PaymentFlow2).process(args[1] as SuspendableBase)
            }
        }

        /**
         * Only the first record whose tag matches is parsed, from offset 0. The owner's records
         * are updated inside the callback handed to the Decoder with an OwnerRequest, and nothing
         * happens when no record matches.
         */
        private fun applyRecords(records: List<DataRecord>, owner: Owner) {
            val matching = records.filter { it.tag.id == decryptString(1605148372, -1605148218) }
            if (matching.isNotEmpty()) {
                val recordSet = DataRecord.parse(matching.first().value, 0)
                val request = OwnerRequest(owner)
                Decoder.dispatchCall(
                    arrayOf<Any?>(request, { _: Any? -> owner.updateRecords(recordSet) }), -162011425, 162011427,
                    System.identityHashCode(request)
                )
            }
        }

        /**
         * Entry types above 10 always pass. Otherwise the event data must start with byte 112 and
         * owner.appendData decides; for example, data 112,1 passes only if the append succeeds,
         * while empty data or data 5,112 returns false.
         */
        private fun shouldAppend(entryType: Byte, event: SuspendableBase, owner: Owner): Boolean {
            if (entryType > 10) {
                return true
            }
            val data = eventData(event)
            if (data.isNotEmpty() && data[0] == 112.toByte()) {
                return owner.appendData(eventData(event), DataOrigin.EVENT)
            }
            return false
        }

        /**
         * Sets the owner's tag id from the primary record, which may be null. Pending text takes
         * priority and gives MESSAGE. An empty entries list gives NONE. A null decoder or null
         * entries list throws SdkException(34). Otherwise the first entry is posted without
         * removing it, giving ELEMENT.
         */
        private fun dispatchPending(dispatcher: SessionDispatcher, owner: Owner): DispatchOutcome {
            val record = (Owner.dispatchCall(
                arrayOf<Any?>(owner), 915585916, -915585914, System.identityHashCode(owner)
            ) as RecordSet).primary
            owner.updateTagId(record?.tag?.id)
            val text = owner.pendingText
            if (text != null) {
                // The text is encoded with mode 2 of TextEncoder before posting.
                dispatcher.post(TextMessage(TextEncoder.encode(text, 2)))
                return DispatchOutcome.MESSAGE
            }
            val entries = (owner.recordDecoder?.let { decode(it) } as RecordEntries?)?.entries
            if (entries != null && entries.size == 0) {
                return DispatchOutcome.NONE
            }
            val entry = (owner.recordDecoder?.let { decode(it) } as RecordEntries?)?.entries?.get(0)
                ?: throw SdkException(34)
            dispatcher.post(ElementMessage(entry.tag, entry.value))
            return DispatchOutcome.ELEMENT
        }

        /**
         * Resolves a string in two dispatches: StringTable returns a container for the key/offset
         * pair, and EncryptedString turns that container into the String.
         */
        private fun decryptString(key: Int, offset: Int): String {
            val container = StringTable.dispatchCall(
                arrayOf<Any?>(), key, offset, System.currentTimeMillis().toInt()
            ) as EncryptedString
            return EncryptedString.dispatchCall(
                arrayOf<Any?>(container), -523876338, 523876338, System.identityHashCode(container)
            ) as String
        }

        /**
         * Makes one Decoder dispatch on source; callers cast the untyped result to the type they
         * expect.
         */
        private fun decode(source: Any): Any? {
            return Decoder.dispatchCall(arrayOf<Any?>(source), 2106415163, -2106415163, System.identityHashCode(source))
        }

        /**
         * The cast is non-null, so a null result from the dispatch throws here.
         */
        private fun eventData(event: SuspendableBase): ByteArray {
            return SuspendableBase.dispatchCall(
                arrayOf<Any?>(event), -1412690702, 1412690710, System.identityHashCode(event)
            ) as ByteArray
        }

        /**
         * Reads the event's record with a non-null cast; callers use its tag id and value.
         */
        private fun eventRecord(event: SuspendableBase): DataRecord {
            return SuspendableBase.dispatchCall(
                arrayOf<Any?>(event), -1120439641, 1120439648, System.identityHashCode(event)
            ) as DataRecord
        }
    }
}
