/*
 * Checks a transaction context's key chain. The modes its prompt state supports decide which
 * tagged data items are tested. An authority key is then looked up, an issuer key and, when
 * needed, an ICC key are built from it, each is stored on the context, and their modulus lengths
 * are compared. One dispatch entry holds both the verification and the authority key lookup, and
 * the verification branch calls dispatch again to run the lookup. Failed tag checks are reported
 * and only turn the final result false, while a failed key step reports and returns false at once.
 */
package com.nordarex.tsdk.crypto

object KeyChainVerifier {
    // Routes either to the chain verification or to the authority key lookup, depending on the selector values.
    @JvmStatic
    fun dispatch(args: Array<Any?>, code: Int, operand: Int, noise: Int): Any? {
        val notOperand = operand.inv()
        // The branch is chosen by a mixed arithmetic and bitwise expression over code, operand and
        // noise compared with 1. The pair verify passes leads into the verification branch, whose
        // result it casts to Boolean. The pair used for the nested lookup leads into the else
        // branch, whose result is cast to SecondaryItem?.
        if (code * -501 + operand * 503 + ((operand or code).inv() or (notOperand or noise).inv()) * -502 +
            (noise.inv() or notOperand or code).inv() * -502 + ((code.inv() or noise).inv() or notOperand) * 502 != 1
        ) {
            // The verification branch expects args[0] to be a TransactionContext and args[1] a
            // TerminalProfile; any other type throws ClassCastException here.
            val byteRangeCopier = args[0] as TransactionContext
            val profile = args[1] as TerminalProfile

            val readerRequest = ReaderRequest(byteRangeCopier)
            // A prompt state is built from a reader request that wraps the context, and the modes
            // it reports decide which of the checks below run.
            val promptState = PromptStateFactory.dispatch(arrayOf<Any?>(readerRequest), 2106415163, -2106415163,
                System.identityHashCode(readerRequest)) as PromptState
            // The ICC key step runs when either of the two modes is supported
            val iccKeyNeeded = promptState.supportsDda() || promptState.supportsCda()
            val issuerCheck = PromptState.dispatch(arrayOf<Any?>(promptState), 145026201, -145026200,
                System.identityHashCode(promptState)) as Boolean
            // The issuer key is needed whenever the ICC key is, since the ICC key below is derived
            // from the issuer key's modulus and parts.
            val issuerKeyNeeded = issuerCheck || iccKeyNeeded

            // Collects soft failures: a failed tag check sets it false but execution continues, so
            // every failing tag gets its own report; only the key steps return early.
            var ionCert = true
            if (promptState.supportsSda()) {
                val tag = DataTags.dispatch(arrayOf<Any?>(), -296537145, 296537201,
                    System.currentTimeMillis().toInt()) as DataTag
                // When the context check for this tag's string returns true, error 20007 is
                // reported with the same tag and 4, and the result is marked false.
                if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                        DataTag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String),
                        678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean) {
                    ErrorReporter.report(20007, DataTags.dispatch(arrayOf<Any?>(), -296537145, 296537201,
                        System.currentTimeMillis().toInt()) as DataTag, 4)
                    ionCert = false
                }
            }

            if (issuerKeyNeeded) {
                val tag = DataTags.keyIndexTag()
                if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                        DataTag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String),
                        678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean) {
                    ErrorReporter.report(20007, DataTags.keyIndexTag(), 4)
                    ionCert = false
                }
            }

            // This and the neighbouring issuer blocks run only when the issuer key is needed, and
            // each repeats the same tag check pattern with a different tag.
            if (issuerKeyNeeded) {
                val tag = DataTags.dispatch(arrayOf<Any?>(), -1313384661, 1313384926,
                    System.currentTimeMillis().toInt()) as DataTag
                if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                        DataTag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String),
                        678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean) {
                    ErrorReporter.report(20007, DataTags.dispatch(arrayOf<Any?>(), -1313384661, 1313384926,
                        System.currentTimeMillis().toInt()) as DataTag, 4)
                    ionCert = false
                }
            }

            if (issuerKeyNeeded) {
                val tag = DataTags.dispatch(arrayOf<Any?>(), -1832687045, 1832687057,
                    System.currentTimeMillis().toInt()) as DataTag
                if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                        DataTag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String),
                        678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean) {
                    ErrorReporter.report(20007, DataTags.dispatch(arrayOf<Any?>(), -1832687045, 1832687057,
                        System.currentTimeMillis().toInt()) as DataTag, 4)
                    ionCert = false
                }
            }

            if (issuerCheck) {
                val tag = DataTags.dispatch(arrayOf<Any?>(), 413161611, -413161539,
                    System.currentTimeMillis().toInt()) as DataTag
                if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                        DataTag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String),
                        678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean) {
                    ErrorReporter.report(20007, DataTags.dispatch(arrayOf<Any?>(), 413161611, -413161539,
                        System.currentTimeMillis().toInt()) as DataTag, 4)
                    ionCert = false
                }
            }

            // These two tag checks apply only when DDA or CDA is supported.
            if (iccKeyNeeded) {
                val tag = DataTags.dispatch(arrayOf<Any?>(), 549842074, -549841748,
                    System.currentTimeMillis().toInt()) as DataTag
                if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                        DataTag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String),
                        678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean) {
                    ErrorReporter.report(20007, DataTags.dispatch(arrayOf<Any?>(), 549842074, -549841748,
                        System.currentTimeMillis().toInt()) as DataTag, 4)
                    ionCert = false
                }
            }

            if (iccKeyNeeded) {
                val tag = DataTags.dispatch(arrayOf<Any?>(), -760802716, 760802844,
                    System.currentTimeMillis().toInt()) as DataTag
                if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                        DataTag.dispatch(arrayOf<Any?>(tag), -523876338, 523876338, System.identityHashCode(tag)) as String),
                        678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean) {
                    ErrorReporter.report(20007, DataTags.dispatch(arrayOf<Any?>(), -760802716, 760802844,
                        System.currentTimeMillis().toInt()) as DataTag, 4)
                    ionCert = false
                }
            }

            if (issuerKeyNeeded) {
                // A false result from the certificate checks reports 20008 with no tag and 6, but
                // it is a soft failure and the key chain is still built.
                if (!(CertificateChecks.dispatch(arrayOf<Any?>(byteRangeCopier), -1495093026, 1495093032,
                        System.currentTimeMillis().toInt()) as Boolean)) {
                    ErrorReporter.report(20008, null, 6)
                    ionCert = false
                }

                // The source for the key index tag may be null, and the lookup branch then returns
                // null, which leads to the 20009 report below.
                val reqSession = byteRangeCopier.getConfigSource(DataTags.keyIndexTag())
                val secondaryItem = dispatch(arrayOf<Any?>(byteRangeCopier, reqSession), 625359932, -625359931,
                    System.currentTimeMillis().toInt()) as SecondaryItem?
                if (secondaryItem == null) {
                    // The index is null when the source, its value bytes or their first byte is
                    // missing, and 20009 is then reported without a KeyIndex.
                    val index = reqSession?.valueBytes()?.firstOrNull()
                    ErrorReporter.report(20009, if (index == null) null else KeyIndexes.dispatch(arrayOf<Any?>(index),
                        -1975347748, 1975347752, System.currentTimeMillis().toInt()) as KeyIndex, 4)
                    return false
                }

                // The authority key is stored before the issuer key is built, so it stays set on
                // the context even when that build fails.
                byteRangeCopier.setAuthorityKey(secondaryItem)
                val issuerKey = IssuerKey.Factory.dispatch(arrayOf<Any?>(byteRangeCopier, profile, secondaryItem),
                    -494508687, 494508689, System.currentTimeMillis().toInt()) as IssuerKey?
                if (issuerKey == null) {
                    ErrorReporter.report(20010, null, 6)
                    return false
                }

                byteRangeCopier.setIssuerKey(issuerKey)
                val issuerLength = issuerKey.modulus().size
                val authorityLength = secondaryItem.modulus().size
                // Sizes are in bytes. With an authority modulus of 176 and an issuer modulus of
                // 144, 144 > 140 holds, so if the tag check is also true, 20011 is reported and
                // false is returned. An issuer modulus of 128 fails 128 > 140 and passes.
                val lengthTag = DataTags.dispatch(arrayOf<Any?>(), -1374213876, 1374213894,
                    System.currentTimeMillis().toInt()) as DataTag
                // The issuer key may be at most 36 bytes shorter than the authority key
                if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                        DataTag.dispatch(arrayOf<Any?>(lengthTag), -523876338, 523876338,
                            System.identityHashCode(lengthTag)) as String),
                        678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean &&
                    issuerLength <= authorityLength && authorityLength <= 248 && issuerLength > authorityLength - 36
                ) {
                    ErrorReporter.report(20011, reqSession?.valueBytes()?.let {
                        KeyIndexes.dispatch(arrayOf<Any?>(it.first()), -1975347748, 1975347752,
                            System.currentTimeMillis().toInt()) as KeyIndex
                    }, 4)
                    return false
                }

                if (iccKeyNeeded) {
                    // The ICC key is built from the issuer modulus together with the bytes
                    // IssuerKeyParts returns for the issuer key.
                    val iccKey = IccKey.Factory.dispatch(arrayOf<Any?>(byteRangeCopier, profile, issuerKey.modulus(),
                        IssuerKeyParts.dispatch(arrayOf<Any?>(issuerKey), -1815088339, 1815088339,
                            System.identityHashCode(issuerKey)) as ByteArray),
                        298533705, -298533705, System.currentTimeMillis().toInt()) as IccKey?
                    if (iccKey == null) {
                        ErrorReporter.report(20012, null, 6)
                        return false
                    }

                    byteRangeCopier.setIccKey(iccKey)
                    val iccLength = iccKey.modulus().size
                    // An ICC modulus longer than the issuer modulus always fails, whatever the tag
                    // check says.
                    if (iccLength > issuerLength) {
                        ErrorReporter.report(20013, null, 6)
                        return false
                    }
                    // With an issuer modulus of 144, an ICC modulus of 128 satisfies 128 > 102 and
                    // fails when the tag check is true, while one of 96 passes.
                    val iccTag = DataTags.dispatch(arrayOf<Any?>(), 359182370, -359182247,
                        System.currentTimeMillis().toInt()) as DataTag
                    // The ICC key may be at most 42 bytes shorter than the issuer key
                    if (TransactionContext.dispatch(arrayOf<Any?>(byteRangeCopier,
                            DataTag.dispatch(arrayOf<Any?>(iccTag), -523876338, 523876338,
                                System.identityHashCode(iccTag)) as String),
                            678697816, -678697805, System.identityHashCode(byteRangeCopier)) as Boolean &&
                        iccLength > issuerLength - 42
                    ) {
                        ErrorReporter.report(20013, null, 6)
                        return false
                    }
                }
            }
            // This is reached only when no key step failed. When no issuer key is needed, the
            // whole key section is skipped and only the tag results count.
            return ionCert
        } else {
            val byteRangeCopier = args[0] as TransactionContext
            // The lookup branch returns null when the source is null, when ConfigSource.dispatch
            // returns false, when isValid fails, or when the context has no key provider.
            val reqSession2 = args[1] as ConfigSource?
            if (reqSession2 != null &&
                ConfigSource.dispatch(arrayOf<Any?>(reqSession2), 2114156792, -2114156791,
                    System.identityHashCode(reqSession2)) as Boolean &&
                reqSession2.isValid()
            ) {
                val terminalSession22 = byteRangeCopier.getKeyProvider()
                if (terminalSession22 != null) {
                    val pinpadDispatcher = byteRangeCopier.getApplicationIdentifier()
                    // The key is looked up by the context, the application identifier bytes and
                    // the first value byte of the source; the !! throws if the value bytes are
                    // null.
                    val byteBufferBase = terminalSession22.findKey(byteRangeCopier,
                        ApplicationIdentifier.dispatch(arrayOf<Any?>(pinpadDispatcher), -833443647, 833443647,
                            System.identityHashCode(pinpadDispatcher)) as ByteArray,
                        reqSession2.valueBytes()!!.first())
                    return byteBufferBase
                }
            }
            return null
        }
    }

    /**
     * Wraps the lookup branch with the same selector pair as the nested call inside the
     * verification branch.
     */
    private fun lookupAuthorityKey(byteRangeCopier: TransactionContext, reqSession: ConfigSource?): SecondaryItem? {
        return dispatch(arrayOf<Any?>(byteRangeCopier, reqSession), 625359932, -625359931,
            System.currentTimeMillis().toInt()) as SecondaryItem?
    }

    @JvmStatic
    fun verify(byteRangeCopier: TransactionContext, pinpadDispatcher: TerminalProfile): Boolean {
        // The current time is passed as the noise argument, so the branch choice must not depend
        // on it for the cast to Boolean to hold.
        return dispatch(
            arrayOf<Any?>(byteRangeCopier, pinpadDispatcher),
            -1624264361,
            1624264361,
            System.currentTimeMillis().toInt()
        ) as Boolean
    }
}
