/*
 * Handles card responses in a transaction flow and, when they pass checks, hands off to a pin pad
 * launcher or a fallback flow. onResponse validates a successful response through
 * validateResponse, which takes either the template path (checkResponseTags) or the single-TLV
 * path (checkParsedTlv), and both paths store two tags into the session. It then requires one of
 * those tags in the session and a device state flag before launchPinPad runs. launchPinPad writes
 * derived values into the session and either starts a launch request, returning PENDING, or
 * delegates to FallbackFlow. Rejections end through statusResult, and unsuccessful responses are
 * relayed through passThroughResult.
 */
package com.nordarex.tsdk.crypto

/**
 * The first four arguments go to the superclass, whose session(), flowContext(), resultFactory()
 * and launcher() accessors are used throughout; settings is only encoded in createLaunchRequest,
 * while pinConfig and launchTracker are only handed on by launchPinPad.
 */
class PinPadFlowHandler(
    session: TransactionSession,
    flowContext: FlowContext,
    resultFactory: ResultFactory,
    launcher: PinPadLauncher,
    private val settings: DeviceSettings,
    private val pinConfig: PinEntryConfig,
    private val launchTracker: LaunchTracker
) : AbstractTransactionRequest(session, flowContext, resultFactory, launcher) {

    /**
     * Ends the flow with ABORT and retry disabled, passing a nullable status word read from the
     * response under the STATUS qualifier.
     */
    override fun onErrorResponse(response: ResponseApdu): EventResult
            = resultFactory().buildResult(
                session(),
                flowContext(),
                NextAction.ABORT,
                ValueQualifier.STATUS,
                ResponseApdu.dispatch(arrayOf<Any?>(response), -1653457936, 1653457941, System.identityHashCode(response)) as StatusWord?,
                retry = false
            )

    /**
     * Finishes with a CANCELLED completion and no retry, without touching session state.
     */
    override fun onCancel(): EventResult
            = resultFactory().buildResult(
                session(),
                flowContext(),
                NextAction.FINISH,
                completion = CompletionStatus.CANCELLED,
                retry = false
            )

    /**
     * Returns HANDLED unconditionally, so a caller cannot tell from the result whether applyUpdate
     * changed anything.
     */
    override fun onSessionUpdate(update: SessionUpdate): EventResult {
        // The three values read from the update go to applyUpdate in a fixed order: two nullable
        // Ints, then a nullable TLV list.
        session().applyUpdate(
            SessionUpdate.dispatch(arrayOf<Any?>(update), -971238420, 971238424, System.identityHashCode(update)) as Int?,
            SessionUpdate.dispatch(arrayOf<Any?>(update), 1378587389, -1378587388, System.identityHashCode(update)) as Int?,
            SessionUpdate.dispatch(arrayOf<Any?>(update), 1816300930, -1816300927, System.identityHashCode(update)) as TlvList?
        )
        return EventResult.HANDLED
    }

    override fun onResponse(response: ResponseApdu): EventResult {
        // Only this branch can reach the launch; any check failure inside it returns a FINISH
        // result through statusResult.
        if (ResponseApdu.dispatch(arrayOf<Any?>(response), 885739007, -885739006, System.identityHashCode(response)) as Boolean) {
            // A null result means the response was accepted and its two tags were stored in the
            // session.
            val check = validateResponse(response, session())
            if (check != null) {
                // Both rejection cases are logged at level 6, with the event code separating an
                // empty response body from a non-empty one that failed.
                if (responseData(response).isEmpty()) {
                    EventLog.record(20003, null, 6)
                } else {
                    EventLog.record(20004, null, 6)
                }
                return statusResult(session(), flowContext(), check)
            }
            // Validation stored the tags, but this re-check against the session still requires at
            // least one of the two before going on.
            if (!hasTag(session(), tagName(lookupTag(734447884, -734447680)))
                    && !hasTag(session(), tagName(lookupTag(2009038401, -2009038234)))) {
                return statusResult(session(), flowContext(), ResponseCheck.MISSING_TAGS)
            }
            val stateKey = DeviceStateKey(session())
            // The device state comes from StateStore under a key built from the session, the same
            // lookup launchPinPad and readNumericValue repeat.
            val state = StateStore.dispatch(arrayOf<Any?>(stateKey), 2106415163, -2106415163, System.identityHashCode(stateKey)) as DeviceState
            // A false flag on the device state stops the flow with REJECTED even though the
            // response itself was valid.
            if (!(DeviceState.dispatch(arrayOf<Any?>(state), 1779043465, -1779043465, System.identityHashCode(state)) as Boolean)) {
                return statusResult(session(), flowContext(), ResponseCheck.REJECTED)
            }
            // This is the only call that reaches launchPinPad, so the pin pad or fallback is
            // attempted only after every check above has passed.
            return launchPinPad(session(), flowContext(), pinConfig, launcher(), launchTracker)
        }
        // Responses without a success status are passed on unchanged.
        EventLog.record(
            20002,
            Codec.toLogData(ResponseApdu.dispatch(arrayOf<Any?>(response), -293941066, 293941070, System.identityHashCode(response)) as ByteArray),
            4
        )
        // The response bytes are logged at level 4 before being forwarded.
        return passThroughResult(session(), flowContext(), response)
    }

    /**
     * Replies to the reader on the card channel with the raw response bytes and an ERROR_STATUS
     * check, using the same byte accessor as the log entry in onResponse.
     */
    private fun passThroughResult(session: TransactionSession, context: FlowContext, response: ResponseApdu): EventResult {
        val terminal = Terminal.READER
        return resultFactory().buildResponse(
            session,
            context,
            terminal,
            Channel.CARD,
            action = NextAction.REPLY,
            qualifier = ValueQualifier.RAW,
            origin = terminal,
            payload = ResponseApdu.dispatch(arrayOf<Any?>(response), -293941066, 293941070, System.identityHashCode(response)) as ByteArray?,
            check = ResponseCheck.ERROR_STATUS,
            detail = null
        )
    }

    /**
     * Every rejection in onResponse ends here as a completed FINISH result that carries only the
     * given check value.
     */
    private fun statusResult(session: TransactionSession, context: FlowContext, check: ResponseCheck): EventResult
            = resultFactory().buildResponse(
                session,
                context,
                Terminal.READER,
                Channel.CARD,
                action = NextAction.FINISH,
                completed = true,
                origin = Terminal.READER,
                check = check
            )

    /**
     * Builds the launch request from the session, so the caller must have already stored whatever
     * session values the request needs.
     */
    private fun createLaunchRequest(session: TransactionSession): PinPadLaunchRequestListener {
        // When the settings tag exists in the session, its value is overwritten with freshly
        // encoded settings; when it does not, nothing is written here.
        session.find(lookupTag(-273900594, 273900663))?.setValue(DeviceSettings.encode(settings))
        var request = session.find(lookupTag(-2035176993, 2035177027))
        // A missing request TLV is created and added to the session the same way checkParsedTlv
        // adds its tags, so later calls find and reuse it.
        if (request == null) {
            request = Tlv.create(tagName(lookupTag(-2035176993, 2035177027)))
            TagStore.dispatch(arrayOf<Any?>(session, request), 1037938627, -1037938624, System.identityHashCode(session))
        }
        // This has to follow the settings write, so the request copies the newly encoded settings
        // rather than a stale value.
        request.setValue(session.valueOf(lookupTag(-273900594, 273900663)))
        return LaunchRequestPayload(request.value())
    }

    /**
     * Either returns PENDING after starting a launch or returns whatever the fallback flow
     * produces; in both cases the session has already been updated.
     */
    private fun launchPinPad(session: TransactionSession, context: FlowContext, pinConfig: PinEntryConfig, launcher: PinPadLauncher, tracker: LaunchTracker): EventResult {
        val entries = session.valueOf(lookupTag(2009038401, -2009038234))
        // The entries prefixed with their encoded length.
        val encoded = BerLength(entries.size).encode() + entries
        val template = session.outputTemplate()
        // The encoded entries are written only when the session has an output template with a data
        // value; otherwise the step is skipped silently.
        if (template != null) {
            val target = Tlv.dispatch(arrayOf<Any?>(template), 1694133534, -1694133530, System.identityHashCode(template)) as DataValue?
            if (target != null) {
                DataValues.write(target, encoded)
            }
        }
        // The numeric value is stored before the launch decision, so the launch and fallback
        // branches both see it.
        session.setNumericValue(readNumericValue(session))
        val terminalKey = TerminalStateKey(session)
        val deviceKey = DeviceStateKey(session)
        // A launch requires both the terminal state flag and the device state flag; if either is
        // false, the fallback branch runs.
        if ((StateStore.dispatch(arrayOf<Any?>(terminalKey), 2106415163, -2106415163, System.identityHashCode(terminalKey)) as TerminalState).pinPadEnabled()
                && (StateStore.dispatch(arrayOf<Any?>(deviceKey), 2106415163, -2106415163, System.identityHashCode(deviceKey)) as DeviceState).canLaunchPinPad()) {
            val listener = createLaunchRequest(session)
            // The tracker is notified before launcher.launch is called, and the method returns
            // PENDING instead of a final result.
            LaunchTracking.dispatch(arrayOf<Any?>(tracker), -1117947385, 1117947386, System.identityHashCode(tracker))
            launcher.launch(listener)
            return EventResult.PENDING
        }
        val launchKey = LaunchStateKey(session)
        StateStore.dispatch(arrayOf<Any?>(launchKey, { value: Any? -> value }), -162011425, 162011427, System.identityHashCode(launchKey))
        // The fallback gets the same result factory, session, context, pinConfig and launcher, and
        // its result is returned unchanged.
        val fallback = FallbackFlow(resultFactory())
        return FallbackFlow.dispatch(
            arrayOf<Any?>(fallback, session, context, pinConfig, launcher),
            599651723,
            -599651723,
            System.identityHashCode(fallback)
        ) as EventResult
    }

    companion object {

        /**
         * Entry point for flattened calls; the target is selected by i + i1, i2 is not used.
         */
        @Suppress("UNCHECKED_CAST")
        @JvmStatic
        fun dispatch(os: Array<Any?>, i: Int, i1: Int, i2: Int): Any? {
            // The cases run from 1 to 11, and any other sum, including zero or a negative value,
            // goes to onSessionUpdate; a wrong element type or a short array throws from the
            // casts.
            return when (i + i1) {
                1 -> (os[0] as PinPadFlowHandler).createLaunchRequest(os[1] as TransactionSession)
                2 -> readNumericValue(os[0] as TransactionSession)
                3 -> checkParsedTlv(os[0] as ResponseApdu, os[1] as Pair<Tlv, Int>, os[2] as TransactionSession)
                4 -> validateResponse(os[0] as ResponseApdu, os[1] as TransactionSession)
                5 -> (os[0] as PinPadFlowHandler).launchPinPad(
                    os[1] as TransactionSession,
                    os[2] as FlowContext,
                    os[3] as PinEntryConfig,
                    os[4] as PinPadLauncher,
                    os[5] as LaunchTracker
                )
                6 -> (os[0] as PinPadFlowHandler).onResponse(os[1] as ResponseApdu)
                7 -> (os[0] as PinPadFlowHandler).onCancel()
                8 -> (os[0] as PinPadFlowHandler).statusResult(os[1] as TransactionSession, os[2] as FlowContext, os[3] as ResponseCheck)
                9 -> (os[0] as PinPadFlowHandler).onErrorResponse(os[1] as ResponseApdu)
                10 -> checkResponseTags(os[0] as ResponseApdu, os[1] as TransactionSession)
                11 -> (os[0] as PinPadFlowHandler).passThroughResult(os[1] as TransactionSession, os[2] as FlowContext, os[3] as ResponseApdu)
                else -> (os[0] as PinPadFlowHandler).onSessionUpdate(os[1] as SessionUpdate)
            }
        }

        /**
         * lookupTag yields a Tag object and tagName turns it into the string key that hasTag,
         * Tlv.create and tlvs().find work with.
         */
        private fun lookupTag(i: Int, i1: Int): Tag
                = Tags.dispatch(arrayOf<Any?>(), i, i1, System.currentTimeMillis().toInt()) as Tag

        private fun tagName(tag: Tag): String
                = Tag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String

        private fun hasTag(store: TagStore, name: String): Boolean
                = TagStore.dispatch(arrayOf<Any?>(store, name), -2035730395, 2035730395, System.identityHashCode(store)) as Boolean

        private fun responseData(response: ResponseApdu): ByteArray
                = ResponseApdu.dispatch(arrayOf<Any?>(response), -1412690702, 1412690710, System.identityHashCode(response)) as ByteArray

        /**
         * Reads the secondary tag only when the device state has a secondary value and the
         * terminal state asks for it; in that branch the primary tag is never consulted.
         */
        private fun readNumericValue(session: TransactionSession): Long {
            val terminalKey = TerminalStateKey(session)
            val deviceKey = DeviceStateKey(session)
            if ((StateStore.dispatch(arrayOf<Any?>(deviceKey), 2106415163, -2106415163, System.identityHashCode(deviceKey)) as DeviceState).hasSecondaryValue()
                    && (StateStore.dispatch(arrayOf<Any?>(terminalKey), 2106415163, -2106415163, System.identityHashCode(terminalKey)) as TerminalState).useSecondaryValue()) {
                val secondary = session.find(lookupTag(1665514884, -1665514536))?.value()?.let { Codec.toNumber(it) }
                // An absent tag or a value that gives no number falls back to the tag format's
                // default for that same tag.
                if (secondary != null) {
                    return secondary.toLong()
                }
                return defaultNumericValue(lookupTag(1665514884, -1665514536))
            }
            val primary = session.find(lookupTag(12297057, -12297006))?.value()?.let { Codec.toNumber(it) }
            if (primary != null) {
                return primary.toLong()
            }
            return defaultNumericValue(lookupTag(12297057, -12297006))
        }

        /**
         * The default comes from the tag's format, goes through Codec.concat and is then parsed as
         * a number.
         */
        private fun defaultNumericValue(tag: Tag): Long
                = Codec.parseNumber(
                    Codec.concat(
                        "",
                        (Tag.dispatch(arrayOf<Any?>(tag), 1802023159, -1802023155, System.identityHashCode(tag)) as TagFormat).defaultValue()
                    )
                )

        /**
         * Parses the response data once, and the first data byte then decides between
         * checkResponseTags and checkParsedTlv.
         */
        private fun validateResponse(response: ResponseApdu, session: TransactionSession): ResponseCheck? {
            val parsed = Tlv.parse(responseData(response))
            // The whole response has to be consumed by a single TLV.
            if (parsed.second != responseData(response).size) {
                return ResponseCheck.MALFORMED
            }
            if (responseData(response).isNotEmpty() && responseData(response)[0] == 119.toByte()) {
                return checkResponseTags(response, session)
            }
            // Empty data that gets past the size check falls through to checkParsedTlv, which
            // returns MALFORMED because there is no first byte to match.
            return checkParsedTlv(response, parsed, session)
        }

        /**
         * Accepts only one specific first byte and a value of at least six bytes. Example: a value
         * length of 10 gives (10-2)%4 = 0, so bytes 0..1 become the first tag and bytes 2..9
         * become two four-byte entries. A length of 7 gives 5%4 = 1, which is MALFORMED.
         */
        private fun checkParsedTlv(response: ResponseApdu, parsed: Pair<Tlv, Int>, session: TransactionSession): ResponseCheck? {
            if (responseData(response).isNotEmpty() && responseData(response)[0] == (-128).toByte()) {
                val first = parsed.first
                if ((Tlv.dispatch(arrayOf<Any?>(first), 1694133534, -1694133530, System.identityHashCode(first)) as DataValue).length() >= 6) {
                    val length = (Tlv.dispatch(arrayOf<Any?>(first), 1694133534, -1694133530, System.identityHashCode(first)) as DataValue).length()
                    // Two leading bytes followed by whole four-byte entries.
                    if ((length - 2) % 4 == 0
                            && !hasTag(session, tagName(lookupTag(734447884, -734447680)))
                            && !hasTag(session, tagName(lookupTag(2009038401, -2009038234)))) {
                        TagStore.dispatch(
                            arrayOf<Any?>(session, Tlv.create(tagName(lookupTag(734447884, -734447680)), first.value().sliceArray(0..1))),
                            1037938627,
                            -1037938624,
                            System.identityHashCode(session)
                        )
                        TagStore.dispatch(
                            arrayOf<Any?>(session, Tlv.create(tagName(lookupTag(2009038401, -2009038234)), first.value().sliceArray(2 until first.value().size))),
                            1037938627,
                            -1037938624,
                            System.identityHashCode(session)
                        )
                        return null
                    }
                }
            }
            // Every case that does not store both tags ends here, so the only successful result is
            // null.
            return ResponseCheck.MALFORMED
        }

        /**
         * Both tags must appear in the response, and each TLV must pass a flag check and
         * isSupported before anything is imported.
         */
        private fun checkResponseTags(response: ResponseApdu, session: TransactionSession): ResponseCheck? {
            if (response.tlvs().find(tagName(lookupTag(734447884, -734447680))) == null) {
                return ResponseCheck.MISSING_TAGS
            }
            if (response.tlvs().find(tagName(lookupTag(2009038401, -2009038234))) == null) {
                return ResponseCheck.MISSING_TAGS
            }
            for (tlv in response.tlvs()) {
                if ((Tlv.dispatch(arrayOf<Any?>(tlv), 2114156792, -2114156791, System.identityHashCode(tlv)) as Boolean) && tlv.isSupported()) {
                    continue
                }
                // Only the first failing TLV is logged, with its tag bytes, and the loop stops
                // there.
                EventLog.record(
                    20005,
                    LogDataFormat.dispatch(arrayOf<Any?>(tlv.tag().bytes()), -2092177403, 2092177403, System.currentTimeMillis().toInt()) as LogData?,
                    4
                )
                return ResponseCheck.MALFORMED
            }
            // The session is written only by this strict import, after every TLV has passed, and a
            // failed import is reported as MALFORMED.
            if (session.importTlvs(responseData(response), ImportMode.STRICT)) {
                return null
            }
            return ResponseCheck.MALFORMED
        }
    }
}
