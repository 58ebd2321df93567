/*
 * Processes one response in a payment flow. It checks and stores the response's entries in the
 * owner's tag store, then, if a status tag is neither accepted by TagDatabase nor known to the
 * owner, it prepares a command, reads and parses data, and either proceeds or defers. A rejected
 * response and an unexpected state both become FAILED results from requestBuilder, with different
 * failure points. The helpers sit in the companion object and take the owner as an argument, so
 * the static dispatch can route to them; prepareCommand needs the instance because it reads
 * holdTimer. The reader from collectData feeds both parseData and finishData.
 */
package com.nordarex.tsdk.crypto

/**
 * Step that validates a response, reads the data it refers to and reports the resulting event.
 */
class PaymentFlowStep(
    owner: Owner,
    session: SuspendableBase,
    requestBuilder: RequestBuilder,
    private val holdTimer: BaseHolder<*>,
    private val scope: UpdateScope2,
    private val dispatcher: SessionDispatcher,
    private val delayedRunner: DelayedRunner
) : AbstractTransactionListener(owner, session, requestBuilder) {

    /**
     * Builds a TERMINATED result with cause STEP and changes no owner state.
     */
    override fun terminate(): EventResult {
        return requestBuilder.build(owner, session, Outcome.TERMINATED, terminationCause = TerminationCause.STEP)
    }

    /**
     * Returns either a result built by requestBuilder or one of the EventResult constants PROCEED
     * and DEFERRED.
     */
    override fun handleResponse(response: ByteBufferBase): Any? {
        // validateResponse may already have stored some entries before it rejects a later one.
        // This early return leaves those entries in place.
        if (!validateResponse(response, owner)) {
            return requestBuilder.build(
                owner, session, Outcome.FAILED, ValueQualifier.DEFAULT,
                failurePoint = FailurePoint.RESPONSE
            )
        }
        // Both helpers run after validation, so they see the values that were just stored from the
        // response.
        padTagValue(owner)
        copyFirstByte(owner)
        val statusTag = TagRegistry.statusTag
        // The main path runs only when TagDatabase rejects the status tag's name and the owner
        // does not know it. Any other case falls through to the STATE failure with restart =
        // false.
        if (!(TagDatabase.dispatch(
                arrayOf(owner, TagKey.dispatch(arrayOf(statusTag), -523876338, 523876338, System.identityHashCode(statusTag)) as String),
                678697816, -678697805, System.identityHashCode(owner)
            ) as Boolean)
        ) {
            val knownTag = TagRegistry.statusTag
            if (!owner.isKnown(TagKey.dispatch(arrayOf(knownTag), -523876338, 523876338, System.identityHashCode(knownTag)) as String)) {
                // prepareCommand must run before collectData, because collectData builds the
                // reader that both parseData and finishData consume.
                prepareCommand(owner)
                val reader = collectData(owner)
                val pair = parseData(owner, reader)
                val list = pair.first
                val found = pair.second
                // found is true when at least one parsed item had an unknown tag. The list is
                // stored and pushed to scope only when every item was known, and the update reads
                // the value back from the owner.
                if (!found) {
                    owner.put(TagRegistry.recordsTag, list)
                    val update = DataUpdate(owner.get(TagRegistry.recordsTag))
                    scope.update(update)
                }
                // These two cleanups run whatever found is, so both return paths below see the
                // same cleared state.
                clearSelection(owner)
                finishData(owner, reader)
                if (!found) {
                    return EventResult.PROCEED
                }
                // This point is reached only when an unknown item was seen. The flow then
                // dispatches, resets two entries, schedules a delayed run and defers.
                SessionDispatcher.dispatch(
                    arrayOf(dispatcher, owner), -1199985760, 1199985761, System.currentTimeMillis().toInt()
                )
                // This uses the same selector pair as clearSelection and the next line uses the
                // same pair as collectData, so these reset entries for tags that were removed by
                // name earlier. The ?. skips an entry when get returns null.
                owner.get(TagRegistry.dispatch(arrayOf(), -625532248, 625532531, System.currentTimeMillis().toInt()) as TagKey)
                    ?.reset()
                owner.get(TagRegistry.dispatch(arrayOf(), -1845601096, 1845601440, System.currentTimeMillis().toInt()) as TagKey)
                    ?.reset()
                // The delay passed to schedule is whatever Owner.dispatch returns, cast to Long.
                delayedRunner.schedule(
                    Owner.dispatch(arrayOf(owner), 198258576, -198258575, System.identityHashCode(owner)) as Long
                )
                return EventResult.DEFERRED
            }
        }
        return requestBuilder.build(
            owner, session, Outcome.FAILED, ValueQualifier.DEFAULT,
            failurePoint = FailurePoint.STATE, restart = false
        )
    }

    /**
     * This step is driven through handleResponse. execute always throws, exactly as dispatch does
     * for sum 4.
     */
    override suspend fun execute(): EventResult {
        throw FlowException(32, null)
    }

    /**
     * Marks two tags and selects the STANDARD pin pad type. It then writes a one-byte zero value
     * under markerTag, rewrites the reader's entries with two bytes from the owner, clears the
     * buffer and stores the encoded holdTimer.
     */
    private fun prepareCommand(owner: Owner) {
        owner.mark(TagRegistry.dispatch(arrayOf(), -1174076765, 1174076766, System.currentTimeMillis().toInt()) as TagKey)
        owner.selectPinPadType(PinPadType.STANDARD)
        owner.mark(TagRegistry.dispatch(arrayOf(), 330540592, -330540444, System.currentTimeMillis().toInt()) as TagKey)
        Owner.dispatch(arrayOf(owner, 0.toByte()), 1270967167, -1270967167, System.identityHashCode(owner))
        val markerTag = TagRegistry.dispatch(arrayOf(), -1847494070, 1847494095, System.currentTimeMillis().toInt()) as TagKey
        TagDatabase.dispatch(
            arrayOf(
                owner,
                TlvEntry.create(
                    TagKey.dispatch(arrayOf(markerTag), -523876338, 523876338, System.identityHashCode(markerTag)) as String,
                    byteArrayOf(0)
                )
            ),
            1037938627, -1037938624, System.identityHashCode(owner)
        )
        // Both bytes are read before the reader exists, so the lambda captures fixed values. An
        // empty value makes the [0] index throw.
        val first = owner.readValue(
            TagRegistry.dispatch(arrayOf(), 1782514984, -1782514873, System.currentTimeMillis().toInt()) as TagKey
        )[0]
        val second = owner.readValue(
            TagRegistry.dispatch(arrayOf(), -61345147, 61345423, System.currentTimeMillis().toInt()) as TagKey
        )[0]
        val reader = CommandReader(owner)
        // Each entry the chain passes gets the two-byte value [first, second]. The returned Chain
        // is discarded.
        Chain.dispatch(
            arrayOf(reader, { entry: TlvEntry -> entry.replaceValue(byteArrayOf(first, second)) }),
            -162011425, 162011427, System.identityHashCode(reader)
        ) as Chain
        owner.loadBuffer(ByteArray(0))
        val timerTag = TagRegistry.dispatch(arrayOf(), -273900594, 273900663, System.currentTimeMillis().toInt()) as TagKey
        TagDatabase.dispatch(
            arrayOf(
                owner,
                TlvEntry.create(
                    TagKey.dispatch(arrayOf(timerTag), -523876338, 523876338, System.identityHashCode(timerTag)) as String,
                    BaseHolder.encode(holdTimer)
                )
            ),
            1037938627, -1037938624, System.identityHashCode(owner)
        )
    }

    /**
     * The helpers are static so that dispatch can call them without a PaymentFlowStep. Only
     * prepareCommand and the overrides need an instance.
     */
    companion object {

        /**
         * Runs the member chosen by the sum of the two selectors; the last argument does not affect the choice.
         */
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any? {
            // The selector is an Int sum that wraps on overflow. For example, 5 + (-4) = 1 selects
            // copyFirstByte. Any sum outside 1..10, including 0 or a wrapped value, falls to
            // padTagValue. Wrong argument types throw ClassCastException, and Unit helpers return
            // null.
            return when (first + second) {
                1 -> {
                    copyFirstByte(args[0] as Owner)
                    null
                }
                2 -> (args[0] as PaymentFlowStep).terminate()
                3 -> (args[0] as PaymentFlowStep).handleResponse(args[1] as ByteBufferBase)
                4 -> throw FlowException(32, null)
                5 -> {
                    finishData(args[0] as Owner, args[1] as DataReader)
                    null
                }
                6 -> {
                    (args[0] as PaymentFlowStep).prepareCommand(args[1] as Owner)
                    null
                }
                7 -> collectData(args[0] as Owner)
                8 -> parseData(args[0] as Owner, args[1] as DataReader)
                9 -> validateResponse(args[0] as ByteBufferBase, args[1] as Owner)
                10 -> {
                    clearSelection(args[0] as Owner)
                    null
                }
                else -> {
                    padTagValue(args[0] as Owner)
                    null
                }
            }
        }

        /**
         * Walks the response's entries in order. A template-tag entry that TagDatabase rejects
         * reports 20001 and stops with false. Any other entry is stored only if its name is
         * accepted or permitted and UpdatePolicy allows a RESPONSE update in the CURRENT phase.
         * All other entries are skipped silently, and an empty response returns true.
         */
        private fun validateResponse(response: ByteBufferBase, owner: Owner): Boolean {
            val iterator = (ByteBufferBase.dispatch(
                arrayOf(response), 1816300930, -1816300927, System.identityHashCode(response)
            ) as ConnectionRequest).iterator()
            while (iterator.hasNext()) {
                val entry = iterator.next()
                val tagName = entry.tag.name
                // The template tag is resolved again on every iteration and compared by name.
                val templateTag = TagRegistry.dispatch(arrayOf(), 619510704, -619510353, System.currentTimeMillis().toInt()) as TagKey
                if (tagName == TagKey.dispatch(arrayOf(templateTag), -523876338, 523876338, System.identityHashCode(templateTag)) as String) {
                    if (!(TagDatabase.dispatch(arrayOf(owner, entry), -373894919, 373894923, System.currentTimeMillis().toInt()) as Boolean)) {
                        ErrorReporter.report(20001)
                        return false
                    }
                } else if (TagDatabase.dispatch(
                        arrayOf(owner, entry.tag.name), -582864422, 582864427, System.identityHashCode(owner)
                    ) as Boolean || owner.isPermitted(entry.tag.name)
                ) {
                    if (UpdatePolicy.dispatch(
                            arrayOf(UpdatePolicy.DEFAULT, owner, entry.tag.name, DataSource.RESPONSE, UpdatePhase.CURRENT),
                            615493144, -615493140, System.currentTimeMillis().toInt()
                        ) as Boolean
                    ) {
                        // This is the same store call that prepareCommand and finishData use for
                        // their entries.
                        TagDatabase.dispatch(arrayOf(owner, entry), 1037938627, -1037938624, System.identityHashCode(owner))
                    }
                }
            }
            return true
        }

        // Pads the stored value to eight bytes before storing it.
        private fun padTagValue(owner: Owner) {
            // If no entry exists, nothing is stored.
            val entry = owner.get(
                TagRegistry.dispatch(arrayOf(), 1795496776, -1795496733, System.currentTimeMillis().toInt()) as TagKey
            ) ?: return
            val value = entry.value
            val padded = ByteArray(8) { 0 }
            // A shorter value is zero-filled and a longer one is cut. For example, [1,2,3] becomes
            // [1,2,3,0,0,0,0,0], and a ten-byte value keeps only its first eight bytes.
            System.arraycopy(value, 0, padded, 0, minOf(value.size, padded.size))
            owner.storeBlock(padded)
        }

        /**
         * Copies one byte only when TagDatabase accepts the tag name and the StatusCheck flag is
         * set. A null or empty looked-up entry leaves the owner unchanged.
         */
        private fun copyFirstByte(owner: Owner) {
            val tag = TagRegistry.dispatch(arrayOf(), 1977576370, -1977576074, System.currentTimeMillis().toInt()) as TagKey
            if (TagDatabase.dispatch(
                    arrayOf(owner, TagKey.dispatch(arrayOf(tag), -523876338, 523876338, System.identityHashCode(tag)) as String),
                    -2035730395, 2035730395, System.identityHashCode(owner)
                ) as Boolean
            ) {
                val check = StatusCheck(owner)
                if ((Chain.dispatch(arrayOf(check), 2106415163, -2106415163, System.identityHashCode(check)) as FlagResult).isSet()) {
                    val entry = owner.lookup(
                        TagRegistry.dispatch(arrayOf(), 913646766, -913646552, System.currentTimeMillis().toInt()) as TagKey
                    )
                    if (entry != null && entry.value.isNotEmpty()) {
                        owner.storeByte(entry.value[0])
                    }
                }
            }
        }

        /**
         * Removes one tag by name, creates the reader and resets the list returned by
         * Owner.dispatch. It then fills that list from the pin pad configuration, or, if there is
         * none but the tag is known, runs the reader chain with a no-op callback. The reader is
         * returned in both cases.
         */
        private fun collectData(owner: Owner): DataReader {
            val tag = TagRegistry.dispatch(arrayOf(), -1845601096, 1845601440, System.currentTimeMillis().toInt()) as TagKey
            owner.remove(TagKey.dispatch(arrayOf(tag), -523876338, 523876338, System.identityHashCode(tag)) as String)
            val reader = DataReader(owner)
            (Owner.dispatch(arrayOf(owner), 915585916, -915585914, System.identityHashCode(owner)) as ConnectionRequest).reset()
            val configTag = TagRegistry.pinPadConfiguration
            if (TagDatabase.dispatch(
                    arrayOf(owner, TagKey.dispatch(arrayOf(configTag), -523876338, 523876338, System.identityHashCode(configTag)) as String),
                    -1739593116, 1739593118, System.identityHashCode(owner)
                ) as Boolean
            ) {
                val entry = owner.get(TagRegistry.pinPadConfiguration)
                // This uses the same selector pair as the reset above, so the list that was just
                // cleared receives the decoded configuration entries. If get returns null,
                // decodeAll receives null.
                val list = Owner.dispatch(arrayOf(owner), 915585916, -915585914, System.identityHashCode(owner)) as ConnectionRequest
                list.addAll(TlvEntry.decodeAll(entry?.value))
            } else {
                val knownTag = TagRegistry.pinPadConfiguration
                if (owner.isKnown(TagKey.dispatch(arrayOf(knownTag), -523876338, 523876338, System.identityHashCode(knownTag)) as String)) {
                    Chain.dispatch(
                        arrayOf(reader, { _: TlvEntry -> }), -162011425, 162011427, System.identityHashCode(reader)
                    ) as Chain
                }
            }
            return reader
        }

        /**
         * Starts from the stored list decoded at offset 0, or from an empty list when there is no
         * entry. Known items are appended and unknown ones only set found. For example, known A
         * and unknown B give [A] with found = true.
         */
        private fun parseData(owner: Owner, reader: DataReader): Pair<ConnectionRequest, Boolean> {
            var found = false
            val entry = owner.get(
                TagRegistry.dispatch(arrayOf(), -973064348, 973064656, System.currentTimeMillis().toInt()) as TagKey
            )
            val list: ConnectionRequest = if (entry == null) {
                ConnectionRequest()
            } else {
                TlvEntry.decodeList(entry.value, 0)
            }
            val onEntry: (TlvEntry) -> Unit = { item ->
                if (owner.isKnown(item.tag.name)) {
                    list.add(item)
                } else {
                    found = true
                }
            }
            Chain.dispatch(arrayOf(reader, onEntry), -162011425, 162011427, System.identityHashCode(reader)) as Chain
            // found is read after the chain call returns, so only callback runs made by then
            // count.
            return Pair(list, found)
        }

        /**
         * Refresh follows the removal so the owner is refreshed after the selection tag is gone.
         */
        private fun clearSelection(owner: Owner) {
            val tag = TagRegistry.dispatch(arrayOf(), -625532248, 625532531, System.currentTimeMillis().toInt()) as TagKey
            owner.remove(TagKey.dispatch(arrayOf(tag), -523876338, 523876338, System.identityHashCode(tag)) as String)
            owner.refresh()
        }

        /**
         * Resets two tags to a single zero byte and clears two record lists. It refills each list
         * from the children of its template entry when that tag is accepted, then stores every
         * entry the reader yields.
         */
        private fun finishData(owner: Owner, reader: DataReader) {
            val firstTag = TagRegistry.dispatch(arrayOf(), 745775777, -745775443, System.currentTimeMillis().toInt()) as TagKey
            owner.remove(TagKey.dispatch(arrayOf(firstTag), -523876338, 523876338, System.identityHashCode(firstTag)) as String)
            // The entry is fetched again after removal by name. A zero byte is written only if get
            // still returns one.
            owner.get(TagRegistry.dispatch(arrayOf(), 745775777, -745775443, System.currentTimeMillis().toInt()) as TagKey)
                ?.replaceValue(byteArrayOf(0))
            val secondTag = TagRegistry.dispatch(arrayOf(), 752436939, -752436653, System.currentTimeMillis().toInt()) as TagKey
            owner.remove(TagKey.dispatch(arrayOf(secondTag), -523876338, 523876338, System.identityHashCode(secondTag)) as String)
            owner.get(TagRegistry.dispatch(arrayOf(), 752436939, -752436653, System.currentTimeMillis().toInt()) as TagKey)
                ?.replaceValue(byteArrayOf(0))
            // Both lists are reset before ConnectionRequest.dispatch receives them. The children
            // passed along are null when get returns null.
            owner.records.reset()
            (Owner.dispatch(arrayOf(owner), -1871064564, 1871064567, System.identityHashCode(owner)) as ConnectionRequest).reset()
            val templateTag = TagRegistry.dispatch(arrayOf(), 1030739165, -1030739062, System.currentTimeMillis().toInt()) as TagKey
            if (TagDatabase.dispatch(
                    arrayOf(owner, TagKey.dispatch(arrayOf(templateTag), -523876338, 523876338, System.identityHashCode(templateTag)) as String),
                    -1739593116, 1739593118, System.identityHashCode(owner)
                ) as Boolean
            ) {
                val list = Owner.dispatch(arrayOf(owner), -1871064564, 1871064567, System.identityHashCode(owner)) as ConnectionRequest
                val children = owner.get(
                    TagRegistry.dispatch(arrayOf(), 1030739165, -1030739062, System.currentTimeMillis().toInt()) as TagKey
                )?.children
                ConnectionRequest.dispatch(arrayOf(list, children), 73200174, -73200174, System.identityHashCode(list))
            }
            val recordTag = TagRegistry.dispatch(arrayOf(), 819540466, -819540352, System.currentTimeMillis().toInt()) as TagKey
            if (TagDatabase.dispatch(
                    arrayOf(owner, TagKey.dispatch(arrayOf(recordTag), -523876338, 523876338, System.identityHashCode(recordTag)) as String),
                    -1739593116, 1739593118, System.identityHashCode(owner)
                ) as Boolean
            ) {
                val list = owner.records
                val children = owner.get(
                    TagRegistry.dispatch(arrayOf(), 819540466, -819540352, System.currentTimeMillis().toInt()) as TagKey
                )?.children
                ConnectionRequest.dispatch(arrayOf(list, children), 73200174, -73200174, System.identityHashCode(list))
            }
            // This must come last so entries from the reader are stored after the resets above,
            // using the same store call as validateResponse.
            Chain.dispatch(
                arrayOf(reader, { entry: TlvEntry ->
                    TagDatabase.dispatch(arrayOf(owner, entry), 1037938627, -1037938624, System.identityHashCode(owner))
                }),
                -162011425, 162011427, System.identityHashCode(reader)
            ) as Chain
        }
    }
}
