/*
 * Sends a card request's data, plus optional extra bytes, through the transport and decides
 * whether the TLV response is returned unverified, returned as verified, or ends the transaction
 * as declined. handle drives the whole path: a response whose transport check fails is settled by
 * its error code and status word; otherwise the scheme config may skip validation. If it does not,
 * the response tree is pruned in place by sanitize, checked against the parent tables by
 * hasValidStructure and checkChildren, and checked for required elements, and its echoed element
 * must contain the sent bytes. Every rejection reaches sessionState through reportFailure,
 * notifyFailureWithDefaultData or endWithFailure, and tags are compared as hex strings throughout.
 */
package com.nordarex.tsdk.internal

/**
 * Sends the card data through the transport and checks the TLV structure of the
 * response before the result is handed back.
 */
class CipherTextDecoder(
    private val transport: CommandTransport,
    private val domainHolder: DomainHolder,
    private val sessionState: ViewBuilder
) : CardResponseHandler {

    /**
     * Tables and checks here are stateless, so handle and the external dispatch entry share them
     * without holding any decoder state.
     */
    companion object {
        // Tag of an element mapped to the tag of the template that has to contain it.
        private val EXPECTED_PARENTS: Map<String, String> = mapOf(
            hexOf(TagRegistry.d1()) to hexOf(registryTag(619510704, -619510353)),
            hexOf(registryTag(195508491, -195508372)) to hexOf(registryTag(619510704, -619510353)),
            hexOf(registryTag(-1847912582, 1847912820)) to hexOf(registryTag(195508491, -195508372)),
            hexOf(registryTag(-716248608, 716248710)) to hexOf(registryTag(195508491, -195508372)),
            hexOf(registryTag(1795496776, -1795496733)) to hexOf(registryTag(195508491, -195508372)),
            hexOf(registryTag(-973064348, 973064656)) to hexOf(registryTag(195508491, -195508372)),
            hexOf(registryTag(-1441880656, 1441880861)) to hexOf(registryTag(195508491, -195508372)),
            hexOf(registryTag(908819416, -908819066)) to hexOf(registryTag(195508491, -195508372)),
            hexOf(registryTag(-1866122741, 1866123013)) to hexOf(registryTag(195508491, -195508372)),
            hexOf(registryTag(-1131920399, 1131920692)) to hexOf(registryTag(-1866122741, 1866123013)),
            hexOf(registryTag(1977576370, -1977576074)) to hexOf(registryTag(-1866122741, 1866123013))
        )

        // Parent tags that replace the expected ones for CardScheme.CUSTOM_LAYOUT.
        private val CUSTOM_PARENTS: Map<String, String> = mapOf(
            hexOf(registryTag(-1458266090, 1458266329)) to hexOf(registryTag(-1866122741, 1866123013))
        )

        // Tags that CardScheme.STRICT leaves out of the parent check.
        private val OPTIONAL_TAGS: List<String> = listOf(
            hexOf(registryTag(908819416, -908819066)),
            hexOf(registryTag(-1847912582, 1847912820)),
            hexOf(registryTag(1795496776, -1795496733)),
            hexOf(registryTag(-1441880656, 1441880861))
        )

        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            // Combines the three ints into one selector that picks the branch below; only the
            // branch chosen for 1 and for 2 is fixed, and every other value falls through to
            // isAccepted.
            val notFirst = first.inv()
            val selector = first * 303 + second * -301 +
                ((third.inv() or notFirst or second).inv() or (first or second or third).inv()) * -302 +
                (notFirst or second or third).inv() * -604 +
                ((first or second.inv()).inv() or (second or third).inv()) * 302
            return when (selector) {
                1 -> initialOutcome()
                // Needs a CipherTextDecoder in args[0], because reportFailure is an instance
                // method; the branch itself yields null.
                2 -> {
                    (args[0] as CipherTextDecoder).reportFailure(args[1] as ByteArray?)
                    null
                }
                else -> isAccepted(args[0] as ResponseStatus?, args[1] as CardScheme?)
            }
        }

        /**
         * Resolves a tag from the registry by the given pair of ints; the tables above turn each
         * result into its hex string once, when the companion is initialised.
         */
        private fun registryTag(first: Int, second: Int): Tag =
            TagRegistry.dispatch(arrayOf(), first, second, System.currentTimeMillis().toInt()) as Tag

        private fun hexOf(tag: Tag): String =
            Tag.dispatch(arrayOf(tag), -523876338, 523876338, System.identityHashCode(tag)) as String

        /**
         * Every new result starts UNVERIFIED; only the last step of handle builds a VERIFIED
         * outcome.
         */
        private fun initialOutcome(): TransactionOutcome =
            TransactionOutcome(status = OutcomeStatus.UNVERIFIED)

        /**
         * Rejects only the pair FAILED and STRICT. For example, FAILED with CUSTOM_LAYOUT passes,
         * and a null status passes under any scheme.
         */
        private fun isAccepted(status: ResponseStatus?, scheme: CardScheme?): Boolean =
            status != ResponseStatus.FAILED || scheme != CardScheme.STRICT

        private fun isStrictScheme(request: CardRequest): Boolean =
            request.application.scheme == CardScheme.STRICT

        // The sent data and the echoed data match when the echoed data contains all of the sent data.
        private fun dataMatches(echoed: ByteArray, sent: ByteArray): Boolean =
            ByteUtils.containsBytes(echoed, sent)

        /**
         * Only CUSTOM_LAYOUT has overrides; for any other scheme this returns null, so
         * checkChildren falls back to EXPECTED_PARENTS.
         */
        private fun customParentFor(hex: String, scheme: CardScheme): String? = when (scheme) {
            CardScheme.CUSTOM_LAYOUT -> CUSTOM_PARENTS[hex]
            else -> null
        }

        private fun hasRequiredData(scheme: CardScheme, result: ProcessingResult): Boolean {
            // EXTENDED adds one requirement before the template check: the record from the result
            // must exist and must contain the element looked up below. A null record fails at
            // once.
            if (scheme == CardScheme.EXTENDED) {
                val record = ProcessingResult.dispatch(
                    arrayOf(result), 964395062, -964395060, System.identityHashCode(result)
                ) as TlvNode? ?: return false
                val input = TlvInput(record)
                val document = TlvParser.dispatch(
                    arrayOf(input), 2106415163, -2106415163, System.identityHashCode(input)
                ) as TlvDocument
                val elements = TlvDocument.dispatch(
                    arrayOf(document), 1104529132, -1104529132, System.identityHashCode(document)
                ) as TlvList
                // A missing element means the result lacks data that EXTENDED requires, so the
                // caller ends the transaction.
                if (elements.find(hexOf(registryTag(-306291792, 306291845))) == null) {
                    return false
                }
            }
            // Every scheme, EXTENDED included, must also pass the template check.
            return hasResponseTemplate(result)
        }

        /**
         * Requires the response node to carry the tag that EXPECTED_PARENTS lists as the parent of
         * both the echo element and the template, and to hold both of those as children. The
         * non-null assertions later in handle rely on this.
         */
        private fun hasResponseTemplate(result: ProcessingResult): Boolean {
            val response = ProcessingResult.dispatch(
                arrayOf(result), 355238198, -355238197, System.identityHashCode(result)
            ) as TlvNode?
            val echoNode = if (response == null) {
                null
            } else {
                TlvNode.dispatch(
                    arrayOf(response, TagRegistry.d1()), 212463970, -212463967, System.identityHashCode(response)
                ) as TlvNode?
            }
            var templateNode: TlvNode? = null
            if (response != null) {
                templateNode = TlvNode.dispatch(
                    arrayOf(response, registryTag(195508491, -195508372)), 212463970, -212463967,
                    System.identityHashCode(response)
                ) as TlvNode?
            }
            // A null response, a wrong root tag, or either child missing all end in false.
            if (response != null) {
                if (response.tag.hex == hexOf(registryTag(619510704, -619510353)) &&
                    echoNode != null && templateNode != null
                ) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Either returns a result or returns null after the failure has already been reported to
     * sessionState, so callers must not report it again.
     */
    override suspend fun handle(
        request: CardRequest,
        primaryRecord: TlvNode?,
        secondaryRecord: TlvNode?,
        configProvider: SchemeConfigProvider
    ): ProcessingResult? {
        SchemeRules.dispatch(
            arrayOf(request.application.scheme), -1520578259, 1520578261, System.currentTimeMillis().toInt()
        )
        val commandData = request.data
        // The extra bytes are appended only when they exist and request.appendExtra is set;
        // otherwise an empty array keeps the concatenation below valid.
        val extraData = if ((CardRequest.dispatch(
                arrayOf(request), 297316605, -297316605, System.identityHashCode(request)
            ) as ByteArray?) != null && request.appendExtra
        ) {
            CardRequest.dispatch(arrayOf(request), 297316605, -297316605, System.identityHashCode(request)) as ByteArray?
        } else {
            ByteArray(0)
        }
        // For example, 4 bytes of data and 2 extra bytes give 6 sent bytes, and the card's echo is
        // later compared with all six.
        val sentData = commandData + extraData!!
        val response = transport.send(TransportRequest(sentData))
        // Holds the raw payload as UNVERIFIED; this is the object returned when validation is
        // skipped or the status word is accepted.
        val result = ProcessingResult(initialOutcome(), response.payload)
        // Event 10011 records the sent bytes, the initial status and the raw response, whichever
        // path follows.
        EventRecorder.record(
            10011,
            EventAttributes(
                arrayOf(
                    ByteUtils.toAttribute(sentData),
                    (ProcessingResult.dispatch(
                        arrayOf(result), -428257132, 428257132, System.identityHashCode(result)
                    ) as TransactionOutcome).status?.let {
                        OutcomeAttributes.dispatch(
                            arrayOf(it), 1325015029, -1325015029, System.currentTimeMillis().toInt()
                        ) as EventAttribute
                    },
                    ByteUtils.toAttribute(response.rawBytes)
                )
            )
        )

        // When this check on the response fails, no TLV validation happens; the outcome depends on
        // the error code, the status word and whether any record was supplied.
        if (!(TransportResponse.dispatch(
                arrayOf(response), 885739007, -885739006, System.identityHashCode(response)
            ) as Boolean)
        ) {
            // Only a request without either record can still succeed here. With a record present,
            // the response is always treated as a failure at the report below.
            if (primaryRecord == null && secondaryRecord == null) {
                // A transport error code other than NONE is reported as an error rather than as a
                // declined response.
                if ((TransportResponse.dispatch(
                        arrayOf(response), -1653457936, 1653457941, System.identityHashCode(response)
                    ) as ErrorCode?) != ErrorCode.NONE
                ) {
                    sessionState.reportError(
                        FailureContext(),
                        domainHolder,
                        TransportResponse.dispatch(
                            arrayOf(response), -1653457936, 1653457941, System.identityHashCode(response)
                        ) as ErrorCode?
                    )
                    return null
                }
                // The status word is parsed from the response bytes and judged by isAccepted, so a
                // failed status is rejected only under STRICT.
                val status = ResponseStatus.Companion.dispatch(
                    arrayOf(
                        TransportResponse.dispatch(
                            arrayOf(response), -293941066, 293941070, System.identityHashCode(response)
                        ) as ByteArray?
                    ),
                    1166102431, -1166102431, System.currentTimeMillis().toInt()
                ) as ResponseStatus?
                if (!isAccepted(status, request.application.scheme)) {
                    reportFailure(
                        TransportResponse.dispatch(
                            arrayOf(response), -293941066, 293941070, System.identityHashCode(response)
                        ) as ByteArray?
                    )
                    return null
                }
                // An accepted status returns the unverified result with the raw payload.
                return result
            }
            // The reason depends on whether response bytes exist; see reportFailure.
            reportFailure(
                TransportResponse.dispatch(
                    arrayOf(response), -293941066, 293941070, System.identityHashCode(response)
                ) as ByteArray?
            )
            return null
        }

        // Configuration is looked up per scheme, application identifier and terminal config, and
        // it may be null.
        val config = SchemeConfigProvider.dispatch(
            arrayOf(
                configProvider,
                request.application.scheme,
                request.application.identifier,
                request.terminalConfig
            ),
            594152967, -594152964, System.identityHashCode(configProvider)
        ) as SchemeConfig?
        EventRecorder.record(
            10007,
            EventAttributes(
                arrayOf(
                    config?.let {
                        BooleanAttributes.dispatch(
                            arrayOf(it.validateTags), -1136085814, 1136085814, System.currentTimeMillis().toInt()
                        ) as EventAttribute
                    },
                    config?.let {
                        BooleanAttributes.dispatch(
                            arrayOf(it.validateEcho), -1136085814, 1136085814, System.currentTimeMillis().toInt()
                        ) as EventAttribute
                    },
                    config?.let {
                        BooleanAttributes.dispatch(
                            arrayOf(it.validateTemplate), -1136085814, 1136085814, System.currentTimeMillis().toInt()
                        ) as EventAttribute
                    },
                    config?.let {
                        BooleanAttributes.dispatch(
                            arrayOf(it.validateScheme), -1136085814, 1136085814, System.currentTimeMillis().toInt()
                        ) as EventAttribute
                    },
                    config?.referenceData?.value?.let { ByteUtils.toAttribute(it) },
                    ByteUtils.toAttribute(request.application.identifier.value),
                    TextAttributes.of(request.application.scheme.label)
                )
            )
        )
        // When validation is skipped, the payload is returned unchecked and stays UNVERIFIED.
        if (config != null && config.skipValidation) {
            return result
        }

        val responseNode = ProcessingResult.dispatch(
            arrayOf(result), 355238198, -355238197, System.identityHashCode(result)
        ) as TlvNode?
        if (responseNode != null) {
            // sanitize changes the tree in place, so it must run before the structure check sees
            // the node.
            sanitize(responseNode, request.application.scheme)
        }
        // The node is fetched from the result again for the structure check, and hasValidStructure
        // treats null as invalid.
        if (!hasValidStructure(
                ProcessingResult.dispatch(
                    arrayOf(result), 355238198, -355238197, System.identityHashCode(result)
                ) as TlvNode?,
                request.application.scheme
            )
        ) {
            EventRecorder.record(10013)
            // STRICT ends with fallback data, while other schemes take the ViewBuilder path; see
            // endWithFailure.
            endWithFailure(request, FailureReason.INVALID_STRUCTURE)
            return null
        }
        // Runs after the structure check, so the template lookups inside it work on the already
        // checked tree.
        if (!hasRequiredData(request.application.scheme, result)) {
            EventRecorder.record(10014)
            endWithFailure(request, FailureReason.MISSING_REQUIRED_DATA)
            return null
        }

        // The asserts here hold because hasResponseTemplate already required the echo child.
        val checkedNode = ProcessingResult.dispatch(
            arrayOf(result), 355238198, -355238197, System.identityHashCode(result)
        ) as TlvNode?
        val echoNode = checkedNode!!.findChild(hexOf(TagRegistry.d1()))
        val echoedData = echoNode!!.value
        // A mismatch means the echoed element does not carry the bytes that were sent, so the
        // response is rejected.
        if (!dataMatches(echoedData, sentData)) {
            EventRecorder.record(
                10015,
                EventAttributes(arrayOf(ByteUtils.toAttribute(sentData), ByteUtils.toAttribute(echoedData)))
            )
            EventRecorder.logMessage(
                StringBuilder()
                    .append("")
                    .append(ByteUtils.toHex(sentData))
                    .append("")
                    .append(ByteUtils.toHex(echoedData))
                    .append("")
                    .toString()
            )
            // Passing null selects NO_RESPONSE_DATA even though a response arrived.
            reportFailure(null)
            return null
        }
        // Success re-encodes the sanitized node, so the returned bytes can differ from the raw
        // payload wherever sanitize pruned elements.
        val verifiedOutcome = TransactionOutcome(status = OutcomeStatus.VERIFIED)
        val verifiedNode = ProcessingResult.dispatch(
            arrayOf(result), 355238198, -355238197, System.identityHashCode(result)
        ) as TlvNode?
        return ProcessingResult(verifiedOutcome, verifiedNode!!.encode())
    }

    private fun reportFailure(data: ByteArray?) {
        // A null argument means there is nothing to attach, which selects NO_RESPONSE_DATA.
        val reason = if (data != null) FailureReason.RESPONSE_DATA else FailureReason.NO_RESPONSE_DATA
        notifyFailure(reason, data)
    }

    /**
     * Used only under STRICT; the attached bytes come from FallbackData rather than from the
     * response.
     */
    private fun notifyFailureWithDefaultData(reason: FailureReason) {
        notifyFailure(
            reason,
            FallbackData.Companion.dispatch(
                arrayOf(), -674088402, 674088411, System.currentTimeMillis().toInt()
            ) as ByteArray?
        )
    }

    private fun notifyFailure(reason: FailureReason, data: ByteArray?) {
        // Every failure path ends here as a final decline at the RESPONSE stage with both outcomes
        // DECLINED and the session closed.
        sessionState.endTransaction(
            FailureContext(),
            domainHolder,
            ProcessingStage.RESPONSE,
            TerminalOutcome.DECLINED,
            TerminalOutcome.DECLINED,
            FollowUpAction.END_SESSION,
            reason = reason,
            responseData = data,
            isFinal = true
        )
    }

    private fun endWithFailure(request: CardRequest, reason: FailureReason) {
        // STRICT failures go through notifyFailure, and all other schemes hand the reason to the
        // ViewBuilder dispatch.
        if (isStrictScheme(request)) {
            notifyFailureWithDefaultData(reason)
            return
        }
        ViewBuilder.dispatch(
            arrayOf(sessionState, FailureContext(), domainHolder, reason),
            1129433930, -1129433929, System.identityHashCode(sessionState)
        )
    }

    private fun sanitize(node: TlvNode, scheme: CardScheme) {
        // Inside the template, the nested element drops every child with an empty value.
        val template = TlvNode.dispatch(
            arrayOf(node, registryTag(195508491, -195508372)), 212463970, -212463967, System.identityHashCode(node)
        ) as TlvNode?
        if (template != null) {
            val inner = TlvNode.dispatch(
                arrayOf(template, registryTag(-1866122741, 1866123013)), 212463970, -212463967,
                System.identityHashCode(template)
            ) as TlvNode?
            inner?.removeChildren { it.value.isEmpty() }
        }
        // Prunes children that hold the checked tag with an invalid value anywhere in the tree;
        // the returned flag is not used here.
        isValidTag(node)
        if (scheme == CardScheme.STRICT) {
            // Acts only on direct children of the root: it removes those with neither children nor
            // a value, such as a zero-length leaf.
            node.removeChildren { it.children.isEmpty() && it.value.isEmpty() }
            val strictTemplate = TlvNode.dispatch(
                arrayOf(node, registryTag(195508491, -195508372)), 212463970, -212463967,
                System.identityHashCode(node)
            ) as TlvNode?
            if (strictTemplate != null) {
                // Under STRICT the template is then handed to NodeNormalizer, which works on that
                // subtree.
                val normalizer = NodeNormalizer(strictTemplate)
                NodeNormalizer.dispatch(
                    arrayOf(normalizer), 1954435137, -1954435137, System.identityHashCode(normalizer)
                )
            }
        }
    }

    private fun hasValidStructure(node: TlvNode?, scheme: CardScheme): Boolean {
        if (node == null) {
            return false
        }
        // The tag rules see OPTIONAL_TAGS and the scheme before the recursive parent check runs.
        if (!(TagRules.dispatch(
                arrayOf(node, scheme, OPTIONAL_TAGS), 1471213463, -1471213462, System.currentTimeMillis().toInt()
            ) as Boolean)
        ) {
            return false
        }
        return checkChildren(node, scheme)
    }

    // Keeps the checked tag only when its value is valid and starts with a byte from 11 to 30;
    // any other node loses the children that fail this check.
    private fun isValidTag(node: TlvNode?): Boolean {
        if (node == null) {
            return true
        }
        // Only nodes with this one tag are judged, using the value format taken from the tag
        // itself.
        val checkedTag = registryTag(1141641663, -1141641348)
        if (node.tag.hex == hexOf(checkedTag)) {
            val format = Tag.dispatch(
                arrayOf(checkedTag), 1802023159, -1802023155, System.identityHashCode(checkedTag)
            ) as TagFormat
            if (format.isValid(node.value)) {
                // Indexing the first byte is reached only after format.isValid has accepted the
                // value.
                val first = node.value[0]
                if (first in 11..30) {
                    return true
                }
            }
            return false
        }
        // Recursing into every child prunes the whole subtree; non-checked nodes always answer
        // true, so only offending checked-tag nodes disappear.
        node.removeChildren { !isValidTag(it) }
        return true
    }

    /**
     * Checks recursively that every child sits under the parent that the tables expect; a node
     * with no children passes, because all over an empty list is true.
     */
    private fun checkChildren(node: TlvNode, scheme: CardScheme): Boolean {
        val nodeHex = node.tag.hex
        val isRootTemplate = nodeHex == hexOf(registryTag(-1866122741, 1866123013))
        val parentHex = node.tag.hex
        // Under STRICT, optional children are skipped together with their whole subtree.
        return node.children
            .filter { scheme != CardScheme.STRICT || !OPTIONAL_TAGS.contains(it.tag.hex) }
            .all { child ->
                val expectedParent = customParentFor(child.tag.hex, scheme) ?: EXPECTED_PARENTS[child.tag.hex]
                // A tag in neither table is accepted under a node with the tag below, or when
                // SchemeRules returns false for it; a listed tag must match its parent exactly.
                val unlisted = expectedParent == null
                val allowedWithoutParent = isRootTemplate ||
                    !(SchemeRules.dispatch(
                        arrayOf(child.tag.hex, scheme), -1093359216, 1093359227, System.currentTimeMillis().toInt()
                    ) as Boolean)
                // For example, the echo tag is listed with the response root as its parent, so it
                // fails under any other parent even inside the template.
                val parentMatches = parentHex == expectedParent
                ((unlisted && allowedWithoutParent) || parentMatches) && checkChildren(child, scheme)
            }
    }
}
