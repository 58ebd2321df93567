/*
 * Turns a card's cryptogram response into a transaction decision. resolve first calls
 * resolveOutcome, which runs parseResponse (and hasRequiredTags for format 2 templates) to store
 * the CID, ATC, cryptogram and optional IAD in the context. If parsing fails, the factory builds
 * an outcome. Otherwise the stored cryptogram type picks the result pair. CDA applicability is
 * read from the DispatchController held in DataStore, and a failed CDA verification sets its
 * cdaFailed flag, which changes later calls.
 */
package com.nordarex.tsdk.crypto

object PinPadDispatcher {

    /**
     * Parses a successful card response into the context. Returns null when the response was accepted,
     * otherwise an outcome built by [factory].
     */
    fun <T : TransactionContext> resolveOutcome(
        context: T,
        parameters: ProcessingParameters,
        response: CardResponse,
        factory: OutcomeFactory<T>,
        step: StepResult
    ): Outcome? {
        // A failed status passes the status bytes to the factory, while a successful response that
        // does not parse gets an outcome without them.
        if (response.isSuccessful) {
            if (!parseResponse(context, response, isCdaApplicable(step, context))) {
                return factory.create(context, parameters)
            }
            return null
        }
        return factory.create(context, parameters, response.statusBytes)
    }

    /**
     * Resolves the card response into an outcome and a flag telling whether the online cryptogram
     * that was requested has been returned by the card.
     */
    fun <T : TransactionContext> resolve(
        context: T,
        parameters: ProcessingParameters,
        factory: OutcomeFactory<T>,
        response: CardResponse,
        step: StepResult,
        requestedType: PinPadType
    ): Pair<Outcome?, Boolean> {
        EventLogger.log(20020, CompositeEventParam(arrayOf(NamedParam.of(step), NamedParam.of(requestedType))))
        val outcome = resolveOutcome(context, parameters, response, factory, step)
        if (outcome != null) {
            return withOutcome(outcome)
        }
        DataStore.update(HolderKey(context), DragListenerLambda)
        // This lookup depends on the parsed CID, which is present because resolveOutcome returns
        // null only after parseResponse succeeded.
        val info = DataStore.read(CryptogramInfoKey(context)) as CryptogramInfo
        return when (info.cryptogramType) {
            // AAC and TC give neither an outcome nor the online flag.
            PinPadType.AAC -> noResult()
            PinPadType.TC -> noResult()
            PinPadType.ARQC -> {
                if (isCdaApplicable(step, context)) {
                    val verified = CryptogramVerifier.verify(
                        context,
                        CryptogramVerifier.extractSignedData(context, response)
                    )
                    DataStore.update(HolderKey(context), NavBarTitleLambda)
                    // Setting cdaFailed here makes isCdaApplicable return false on later calls
                    // unless the context is in PRIMARY mode.
                    if (!verified) {
                        // Remember the failed verification so that CDA is not applied again
                        DataStore.update(ControllerKey(context), EnabledFlagLambda)
                        return noResult()
                    }
                }
                // The flag is true only when the card returned ARQC and ARQC was requested, so an
                // ARQC returned for a TC request gives (null, false).
                if (requestedType == PinPadType.ARQC) onlineResult() else noResult()
            }
            PinPadType.AAR -> withOutcome(factory.create(context, parameters))
        }
    }

    private fun onlineResult(): Pair<Outcome?, Boolean> = Pair(null, true)

    private fun noResult(): Pair<Outcome?, Boolean> = Pair(null, false)

    private fun withOutcome(outcome: Outcome): Pair<Outcome?, Boolean> = Pair(outcome, false)

    /**
     * For example, step CDA with mode not PRIMARY and cdaFailed true gives false, while in PRIMARY
     * mode the flag is ignored.
     */
    private fun <T : TransactionContext> isCdaApplicable(step: StepResult, context: T): Boolean {
        val cdaFailed = (DataStore.read(ControllerKey(context)) as DispatchController).cdaFailed
        return step == StepResult.CDA &&
            (context.processingMode == ProcessingMode.PRIMARY || !cdaFailed)
    }

    /** Checks that a format 2 response template holds the tags required for the returned cryptogram. */
    private fun hasRequiredTags(response: CardResponse, cdaRequested: Boolean): Boolean {
        // A missing, empty or invalid CID rejects the template before any tags are checked.
        val cid = response.tlv.findChild(EmvTags.cryptogramInformationData) ?: return false
        if (!cid.hasValue() || !cid.isValid()) {
            return false
        }
        val info = DataStore.read(CryptogramInfoKey(cid)) as CryptogramInfo
        if (info.cryptogramType == PinPadType.AAR) {
            return false
        }
        val presentTags = response.tlv.children.map { it.tag.hexString }.toList()
        val requiredTags = listOf(
            EmvTags.cryptogramInformationData.hex,
            EmvTags.applicationTransactionCounter.hex
        )
        // With CDA requested and a non-AAC cryptogram, signed dynamic data replaces the cryptogram
        // in the required set, so an ARQC needs CID, ATC and SDAD.
        val cryptogramTags = if (cdaRequested &&
            (DataStore.read(CryptogramInfoKey(cid)) as CryptogramInfo).cryptogramType != PinPadType.AAC
        ) {
            listOf(EmvTags.signedDynamicApplicationData.hex)
        } else {
            listOf(EmvTags.applicationCryptogram.hex)
        }
        // Extra tags are allowed, and only the presence of the required ones is checked.
        return presentTags.containsAll(requiredTags + cryptogramTags)
    }

    private fun parseResponse(context: TransactionContext, response: CardResponse, cdaRequested: Boolean): Boolean {
        // Empty data counts as a parse failure, which resolveOutcome turns into a factory outcome.
        if (response.data.isEmpty()) {
            return false
        }
        val tagHex = response.tlv.tag.hexString
        if (tagHex != EmvTags.responseFormat1.hex) {
            if (tagHex != EmvTags.responseFormat2.hex) {
                return false
            }
            if (hasRequiredTags(response, cdaRequested)) {
                return context.storeAll(response.tlv, TlvSource.CARD)
            }
            EventLogger.log(20023, BooleanParam.of(cdaRequested))
            return false
        }
        val length = response.tlv.length().intValue()
        // The 11-byte minimum covers CID, ATC and AC, and the 43-byte maximum leaves at most 32
        // bytes of IAD, so a length of 20 gives 9 bytes of IAD.
        if (response.tlv.hasValue() && response.tlv.isValid() && length >= 11 && length <= 43) {
            // Format 1 value: CID (1 byte), ATC (2 bytes), AC (8 bytes), optional IAD
            val bytes = response.tlv.value
            val cid = Tlv.create(EmvTags.cryptogramInformationData.hex, bytes.sliceArray(0 until 1))
            val info = DataStore.read(CryptogramInfoKey(cid)) as CryptogramInfo
            // Format 1 carries no signed data, so CDA with a non-AAC cryptogram is rejected before
            // anything is stored.
            if (cdaRequested && info.cryptogramType != PinPadType.AAC) {
                EventLogger.log(
                    20022,
                    CompositeEventParam(arrayOf(BooleanParam.of(cdaRequested), NamedParam.of(info.label)))
                )
                return false
            }
            context.put(cid)
            context.put(Tlv.create(EmvTags.applicationTransactionCounter.hex, bytes.sliceArray(1 until 3)))
            context.put(Tlv.create(EmvTags.applicationCryptogram.hex, bytes.sliceArray(3 until 11)))
            if (bytes.size > 11) {
                context.put(Tlv.create(EmvTags.issuerApplicationData.hex, bytes.sliceArray(11 until bytes.size)))
            }
            return true
        }
        // Reached for an empty or invalid value, or a length outside 11 to 43, and logs that
        // length.
        EventLogger.log(20021, IntParam.of(length))
        return false
    }
}
