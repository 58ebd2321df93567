/*
 * Chooses the cardholder verification for an owner and records the outcome by passing setter
 * lambdas for results and verification flags to DataObject.dispatch and by setting
 * owner.cvmStatus. process enters one static dispatch, which picks a routine by a sum of two
 * codes. buildResult does the main work and re-enters dispatch to evaluate a rule, to end with no
 * match and to end on a failed rule. The main path checks device verification for zero amounts
 * first, then cardholder verification behind a feature flag and an exclusion check, then walks the
 * owner's rule list from owner.ruleIndex, advancing that shared index after each rule.
 */
package com.nordarex.tsdk.crypto

/**
 * Holds only the request builder, which is used on the one path where the rule list check returns
 * false.
 */
class PaymentFlow4(private val requestBuilder: RequestBuilder) {

    /**
     * Puts this instance first so the static buildResult can reach requestBuilder; -802544416 +
     * 802544417 = 1 selects buildResult, and its value is cast to EventResult.
     */
    fun process(owner: Owner,
                annotations: Binding,
                zeroAmount: Boolean): EventResult =
        dispatch(
            arrayOf(this, owner, annotations, zeroAmount),
            call = -802544416,
            stateA = 802544417,
            stateB = System.identityHashCode(this),
        ) as EventResult

    /**
     * Every routine takes its inputs as an untyped array, so the order of arguments at each call
     * site must match the casts in the routine the sum selects; a mismatch fails with a
     * ClassCastException.
     */
    companion object {

        // The routine is chosen by the sum of the first two codes
        @JvmStatic
        fun dispatch(args: Array<Any?>, call: Int, stateA: Int, stateB: Int): Any? {
            // Sums used in this file are 1 from process, 2 from finishWithoutMatch, 3 from
            // failRule and 0 from evaluate; 0 and any other value not listed fall to the else
            // branch.
            return when (call + stateA) {
                1 -> buildResult(args) // Selects the cardholder verification for the owner
                2 -> buildSkip(args) // No rule of the list applied
                3 -> { // The applied rule failed and no further rule may be tried
                    // Arguments arrive from failRule as (owner, rule).
                    val owner = args[0] as Owner
                    val rule = args[1] as DetailsParams
                    val results = CvmResultsData(owner)
                    val flags = VerificationResultsData(owner)
                    DataObject.dispatch(
                        arrayOf(flags, { value: VerificationResults -> value.setVerificationFailed() }),
                        -162011425, 162011427, System.identityHashCode(flags)
                    )
                    // The status is cleared between the two data updates, so the failed rule is
                    // recorded in the results after the owner already shows NONE.
                    owner.cvmStatus = CvmStatus.NONE
                    DataObject.dispatch(
                        arrayOf(results, { value: CvmResults -> value.setFailed(rule) }),
                        -162011425, 162011427, System.identityHashCode(results)
                    )
                    // failRule ignores this value.
                    null
                }

                else -> evaluateRule(args) // Checks whether a single rule applies
            }
        }

        /**
         * Arguments follow process: instance, owner, binding and zero-amount flag. Every ending
         * returns COMPLETED except the hand-off to requestBuilder.build, whose value is passed
         * back unchanged.
         */
        private fun buildResult(args: Array<Any?>): Any? {
            val self = args[0] as PaymentFlow4
            val owner = args[1] as Owner
            val annotations = args[2] as Binding
            val zeroAmount = args[3] as Boolean

            EventLog.log(20015)
            // These wrappers are created once per call and shared by all branches; results and
            // flags are also captured by the setter lambdas below.
            val results = CvmResultsData(owner)
            val capabilitiesData = CapabilitiesData(owner)
            val flags = VerificationResultsData(owner)
            // Assigned at the start of each loop pass before any read, including the setPerformed
            // lambda that captures it.
            lateinit var rule: DetailsParams

            val capabilities = DataObject.dispatch(
                arrayOf(capabilitiesData), 2106415163, -2106415163,
                System.identityHashCode(capabilitiesData)
            ) as Capabilities
            // Device verification is considered only when the zero-amount flag is set; otherwise
            // control moves on to the cardholder check even if the device capability is present.
            if (capabilities.supportsDeviceVerification() && zeroAmount) {
                val primaryVersion = Versions.toNumber(owner.versionOf(Components.primary()))
                val otherVersion = Versions.toNumber(
                    owner.versionOf(
                        Components.dispatch(
                            arrayOf(), 1364671597, -1364671343,
                            System.currentTimeMillis().toInt()
                        ) as Component
                    )
                )
                // The comparison is strict, so equal versions take the not-performed path: for
                // example 5 against 5 gives NONE, while 6 against 5 gives DELEGATED.
                if (primaryVersion > otherVersion) {
                    DataObject.dispatch(
                        arrayOf(results, { value: CvmResults -> value.setPerformedOnDevice() }),
                        -162011425, 162011427, System.identityHashCode(results)
                    )
                    owner.cvmStatus = CvmStatus.DELEGATED
                    return EventResult.COMPLETED
                }
                DataObject.dispatch(
                    arrayOf(results, { value: CvmResults -> value.setNotPerformed() }),
                    -162011425, 162011427, System.identityHashCode(results)
                )
                owner.cvmStatus = CvmStatus.NONE
                return EventResult.COMPLETED
            }

            // Capabilities are read again through the same call rather than taken from the earlier
            // value.
            val capabilitiesAgain = DataObject.dispatch(
                arrayOf(capabilitiesData), 2106415163, -2106415163,
                System.identityHashCode(capabilitiesData)
            ) as Capabilities
            // When this is false, control drops to the last ending of the method, which leaves the
            // verification flags untouched, unlike the feature-flag ending.
            if (capabilitiesAgain.supportsCardholderVerification()) {
                val component = Components.dispatch(
                    arrayOf(), -1066275604, 1066275626,
                    System.currentTimeMillis().toInt()
                ) as Component
                val componentName = Component.dispatch(
                    arrayOf(component), -523876338, 523876338,
                    System.identityHashCode(component)
                ) as String
                // The flag is looked up for this owner by the component's name; when it is off, or
                // the component below is excluded, the ending after this block also marks
                // verification failed.
                if (FeatureFlags.dispatch(
                        arrayOf(owner, componentName), 678697816, -678697805,
                        System.identityHashCode(owner)
                    ) as Boolean
                ) {
                    // The component and its name are fetched again before the exclusion check.
                    val current = Components.dispatch(
                        arrayOf(), -1066275604, 1066275626,
                        System.currentTimeMillis().toInt()
                    ) as Component
                    val currentName = Component.dispatch(
                        arrayOf(current), -523876338, 523876338,
                        System.identityHashCode(current)
                    ) as String
                    if (!owner.isExcluded(currentName)) {
                        val cvmListData = CvmListData(owner)
                        val cvmList = DataObject.dispatch(
                            arrayOf(cvmListData), 2106415163, -2106415163,
                            System.identityHashCode(cvmListData)
                        ) as CvmList
                        // When this check returns false the rule walk is skipped and a request is
                        // built instead.
                        if (CvmList.dispatch(
                                arrayOf(cvmList), -309838857, 309838858,
                                System.identityHashCode(cvmList)
                            ) as Boolean
                        ) {
                            // Walks the rules from the owner's index until one applies or the list ends
                            while (true) {
                                // Each read of the list goes back through cvmListData.
                                // owner.ruleIndex must be below the list size here, because
                                // indexing a List past its end throws.
                                val rulesHolder = DataObject.dispatch(
                                    arrayOf(cvmListData), 2106415163, -2106415163,
                                    System.identityHashCode(cvmListData)
                                ) as CvmList
                                rule = (CvmList.dispatch(
                                    arrayOf(rulesHolder), -421475609, 421475609,
                                    System.identityHashCode(rulesHolder)
                                ) as List<*>)[owner.ruleIndex] as DetailsParams
                                val amountXHolder = DataObject.dispatch(
                                    arrayOf(cvmListData), 2106415163, -2106415163,
                                    System.identityHashCode(cvmListData)
                                ) as CvmList
                                // Both amounts are passed to evaluate unchanged; evaluateRule uses
                                // them only in its third check.
                                val amountX = CvmList.dispatch(
                                    arrayOf(amountXHolder), 849752609, -849752607,
                                    System.identityHashCode(amountXHolder)
                                ) as Long
                                val amountYHolder = DataObject.dispatch(
                                    arrayOf(cvmListData), 2106415163, -2106415163,
                                    System.identityHashCode(cvmListData)
                                ) as CvmList
                                val amountY = CvmList.dispatch(
                                    arrayOf(amountYHolder), 430222218, -430222215,
                                    System.identityHashCode(amountYHolder)
                                ) as Long
                                // evaluate re-enters dispatch with sum 0, so the rule goes through
                                // evaluateRule and comes back as SKIPPED, MET or NOT_MET.
                                val outcome = evaluate(owner, rule, amountX, amountY)
                                // The index advances before the outcome is acted on, so after a
                                // match it already points past the matched rule, and a later pass
                                // resumes from there.
                                owner.ruleIndex += 1

                                val nextIndex = owner.ruleIndex
                                val sizeHolder = DataObject.dispatch(
                                    arrayOf(cvmListData), 2106415163, -2106415163,
                                    System.identityHashCode(cvmListData)
                                ) as CvmList
                                // Rules that do not match keep the loop going while rules remain.
                                // Example with three rules from index 0: NOT_MET leaves 1 and
                                // continues, SKIPPED leaves 2 and continues, NOT_MET leaves 3,
                                // which is not below 3, so the walk stops.
                                if (nextIndex < (CvmList.dispatch(
                                        arrayOf(sizeHolder), -421475609, 421475609,
                                        System.identityHashCode(sizeHolder)
                                    ) as List<*>).size && outcome != Step.MET
                                ) {
                                    continue
                                }
                                // Reached only when the list is used up with no match;
                                // finishWithoutMatch records that none matched, clears the status
                                // and marks verification failed.
                                if (outcome != Step.MET) {
                                    finishWithoutMatch(owner, results)
                                    return EventResult.COMPLETED
                                }

                                // A matched rule that fails this check is flagged as an
                                // unrecognised method and then handled like an unperformed rule by
                                // the bit 6 check.
                                if (!(DetailsParams.dispatch(
                                        arrayOf(rule), -2095166544, 2095166547,
                                        System.identityHashCode(rule)
                                    ) as Boolean)
                                ) {
                                    DataObject.dispatch(
                                        arrayOf(flags, { value: VerificationResults -> value.setUnrecognisedMethod() }),
                                        -162011425, 162011427, System.identityHashCode(flags)
                                    )
                                } else if (DetailsParams.dispatch(
                                        arrayOf(rule, owner), 1014276740, -1014276740,
                                        System.identityHashCode(rule)
                                    ) as Boolean &&
                                    DetailsParams.dispatch(
                                        arrayOf(rule), -2138557529, 2138557538,
                                        System.identityHashCode(rule)
                                    ) as CvmCode != CvmCode.FAIL
                                ) {
                                    // Lower six bits of the rule byte select the method
                                    val code = ((DetailsParams.dispatch(
                                        arrayOf(rule), -468119014, 468119021,
                                        System.identityHashCode(rule)
                                    ) as Byte).toInt() and 0x3f).toByte()
                                    // Example of the mask: a rule byte of 0xC2 is -62 as a Byte,
                                    // toInt keeps -62, and masking with 0x3f leaves 2, so sign
                                    // extension cannot reach the code. Codes outside the listed
                                    // cases give null and fall through to the bit 6 check.
                                    val status = when (CvmCode.dispatch(
                                        arrayOf(code), 1012575545, -1012575544,
                                        System.currentTimeMillis().toInt()
                                    ) as CvmCode) {
                                        // Every PIN and signature branch records the result as
                                        // unknown; only ONLINE_PIN also flags online PIN entry,
                                        // and only SIGNATURE asks the owner for a signature.
                                        CvmCode.ONLINE_PIN -> {
                                            DataObject.dispatch(
                                                arrayOf(results, { value: CvmResults -> value.setUnknown() }),
                                                -162011425, 162011427, System.identityHashCode(results)
                                            )
                                            DataObject.dispatch(
                                                arrayOf(flags, { value: VerificationResults -> value.setOnlinePinEntered() }),
                                                -162011425, 162011427, System.identityHashCode(flags)
                                            )
                                            CvmStatus.ONLINE_PIN
                                        }

                                        CvmCode.PLAINTEXT_PIN, CvmCode.PLAINTEXT_PIN_AND_SIGNATURE -> {
                                            DataObject.dispatch(
                                                arrayOf(results, { value: CvmResults -> value.setUnknown() }),
                                                -162011425, 162011427, System.identityHashCode(results)
                                            )
                                            CvmStatus.PLAINTEXT_PIN
                                        }

                                        CvmCode.ENCIPHERED_PIN, CvmCode.ENCIPHERED_PIN_AND_SIGNATURE -> {
                                            DataObject.dispatch(
                                                arrayOf(results, { value: CvmResults -> value.setUnknown() }),
                                                -162011425, 162011427, System.identityHashCode(results)
                                            )
                                            CvmStatus.ENCIPHERED_PIN
                                        }

                                        CvmCode.SIGNATURE -> {
                                            DataObject.dispatch(
                                                arrayOf(results, { value: CvmResults -> value.setUnknown() }),
                                                -162011425, 162011427, System.identityHashCode(results)
                                            )
                                            owner.requireSignature()
                                            CvmStatus.SIGNATURE
                                        }

                                        // NO_CVM and CONSUMER_DEVICE record success at once;
                                        // CONSUMER_DEVICE also sets its own verification flag
                                        // first.
                                        CvmCode.NO_CVM -> {
                                            DataObject.dispatch(
                                                arrayOf(results, { value: CvmResults -> value.setSuccessful() }),
                                                -162011425, 162011427, System.identityHashCode(results)
                                            )
                                            CvmStatus.NONE
                                        }

                                        CvmCode.CONSUMER_DEVICE -> {
                                            DataObject.dispatch(
                                                arrayOf(flags, { value: VerificationResults -> value.setConsumerDeviceVerified() }),
                                                -162011425, 162011427, System.identityHashCode(flags)
                                            )
                                            DataObject.dispatch(
                                                arrayOf(results, { value: CvmResults -> value.setSuccessful() }),
                                                -162011425, 162011427, System.identityHashCode(results)
                                            )
                                            CvmStatus.CONSUMER_DEVICE
                                        }

                                        else -> null
                                    }
                                    // Any mapped code ends the walk: the rule is recorded as
                                    // performed and the status is stored on the owner.
                                    if (status != null) {
                                        DataObject.dispatch(
                                            arrayOf(results, { value: CvmResults -> value.setPerformed(rule) }),
                                            -162011425, 162011427, System.identityHashCode(results)
                                        )
                                        owner.cvmStatus = status
                                        return EventResult.COMPLETED
                                    }
                                }

                                // Bit 6 of the rule byte allows the next rule to be tried
                                val ruleByte = DetailsParams.dispatch(
                                    arrayOf(rule), -468119014, 468119021,
                                    System.identityHashCode(rule)
                                ) as Byte
                                // When the bit is clear, failRule ends the walk with this rule
                                // even if more rules remain.
                                if (!(BitUtils.dispatch(
                                        arrayOf(ruleByte, 6), -1494477945, 1494477945, 6
                                    ) as Boolean)
                                ) {
                                    failRule(owner, rule)
                                    return EventResult.COMPLETED
                                }
                                // With the bit set, the walk goes on only while the already
                                // advanced index is below the list size; at the end of the list
                                // failRule ends it with the last rule.
                                val index = owner.ruleIndex
                                val remainingHolder = DataObject.dispatch(
                                    arrayOf(cvmListData), 2106415163, -2106415163,
                                    System.identityHashCode(cvmListData)
                                ) as CvmList
                                if (index >= (CvmList.dispatch(
                                        arrayOf(remainingHolder), -421475609, 421475609,
                                        System.identityHashCode(remainingHolder)
                                    ) as List<*>).size
                                ) {
                                    failRule(owner, rule)
                                    return EventResult.COMPLETED
                                }
                            }
                        }

                        // The status is not set on this path; whatever the builder returns becomes
                        // the result of process.
                        return self.requestBuilder.build(
                            owner,
                            annotations,
                            Terminal.DEFAULT,
                            Transition.NONE,
                            readMode = ReadMode.STANDARD,
                            confirmed = true,
                            fallbackTerminal = Terminal.DEFAULT,
                            flowKind = FlowKind.VERIFICATION,
                        )
                    }
                }
                // Ending for a disabled flag or an excluded component: results not performed,
                // status NONE and verification marked failed.
                DataObject.dispatch(
                    arrayOf(results, { value: CvmResults -> value.setNotPerformed() }),
                    -162011425, 162011427, System.identityHashCode(results)
                )
                owner.cvmStatus = CvmStatus.NONE
                DataObject.dispatch(
                    arrayOf(flags, { value: VerificationResults -> value.setVerificationFailed() }),
                    -162011425, 162011427, System.identityHashCode(flags)
                )
                return EventResult.COMPLETED
            }

            // Ending when cardholder verification is not supported; only the results and the
            // status change.
            DataObject.dispatch(
                arrayOf(results, { value: CvmResults -> value.setNotPerformed() }),
                -162011425, 162011427, System.identityHashCode(results)
            )
            owner.cvmStatus = CvmStatus.NONE
            return EventResult.COMPLETED
        }

        /**
         * Arguments arrive from finishWithoutMatch as (owner, results). The caller's results
         * wrapper is reused, but a new flags wrapper is built from the owner.
         */
        private fun buildSkip(args: Array<Any?>): Any? {
            val owner = args[0] as Owner
            val results = args[1] as CvmResultsData

            DataObject.dispatch(
                arrayOf(results, { value: CvmResults -> value.setNoneMatched() }),
                -162011425, 162011427, System.identityHashCode(results)
            )
            owner.cvmStatus = CvmStatus.NONE
            val flags = VerificationResultsData(owner)
            DataObject.dispatch(
                arrayOf(flags, { value: VerificationResults -> value.setVerificationFailed() }),
                -162011425, 162011427, System.identityHashCode(flags)
            )
            // finishWithoutMatch ignores this value.
            return null
        }

        /**
         * Three checks run in order; the first two return SKIPPED when false, so only the third,
         * which alone sees the amounts, decides between MET and NOT_MET.
         */
        private fun evaluateRule(args: Array<Any?>): Any? {
            val owner = args[0] as Owner
            val details = args[1] as DetailsParams
            // The amounts arrive boxed and are read through Number, so an Int or a Long is
            // accepted.
            val arg2 = (args[2] as Number).toLong()
            val arg3 = (args[3] as Number).toLong()

            if (!(DetailsParams.dispatch(
                    arrayOf(details), -687264204, 687264208,
                    System.identityHashCode(details)
                ) as Boolean)
            ) {
                // A rule that fails the first check is skipped without looking at the owner.
                return Step.SKIPPED
            }
            if (!(DetailsParams.dispatch(
                    arrayOf(details, owner), 960452616, -960452614,
                    System.identityHashCode(details)
                ) as Boolean)
            ) {
                // The second check takes the owner as well as the rule.
                return Step.SKIPPED
            }
            return if (DetailsParams.dispatch(
                    arrayOf(details, owner, arg2, arg3), -1751786702, 1751786703,
                    System.identityHashCode(details)
                ) as Boolean
            ) Step.MET else Step.NOT_MET
        }

        /**
         * -499959994 + 499959994 = 0 lands in the else branch of dispatch, which is evaluateRule;
         * the cast to Step depends on that routine.
         */
        private fun evaluate(owner: Owner, rule: DetailsParams, amountX: Long, amountY: Long): Step =
            dispatch(
                arrayOf(owner, rule, amountX, amountY),
                499959994, -499959994, System.currentTimeMillis().toInt()
            ) as Step

        /**
         * 290992319 - 290992317 = 2 selects buildSkip, which takes the caller's results wrapper.
         */
        private fun finishWithoutMatch(owner: Owner, results: CvmResultsData) {
            dispatch(arrayOf(owner, results), 290992319, -290992317, System.currentTimeMillis().toInt())
        }

        /**
         * -538183767 + 538183770 = 3 selects the inline failure branch, which builds its own
         * results and flags wrappers from the owner.
         */
        private fun failRule(owner: Owner, rule: DetailsParams) {
            dispatch(arrayOf(owner, rule), -538183767, 538183770, System.currentTimeMillis().toInt())
        }
    }
}
