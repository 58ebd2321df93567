/*
 * Decides whether a card data source passes validation by comparing a freshly required block with
 * an optional stored block and asking a LanguageAdapter, obtained through Resolver, which outcome
 * to accept for the ContentCaptureProvider's token. verify wraps the source for dispatch, which
 * forwards to process. The comparison yields matches, and on the paths that do not throw the
 * result is true only when the adapter is enabled and matches is true. The counters are
 * object-level state shared by all callers.
 */
package com.nordarex.tsdk.crypto

object CardValidator {
    // Rolling counters; an unexpected parity ends in an exception.
    private var counter = 1
    private var counterX = 0

    init {
        // On first use of the object counterX becomes (1 + 77) % 128 = 78.
        counterX = (counter + 77) % 128
    }

    @JvmStatic
    fun dispatch(args: Array<Any?>, id: Int, check: Int, seed: Int): Any? = process(args)

    /**
     * Compares the freshly read data block with the stored one and applies
     * the adapter's acceptance rules for the current token.
     */
    private fun process(args: Array<Any?>): Any? {
        val source = args[0] as CardDataSource
        // On the first call counterX is 78, so next is 105, which is odd, and the early branch is
        // skipped.
        val next = counterX + 27
        counter = next % 128
        if (next % 2 == 0) {
            source.requireBlock(
                ScrollContainerFactory.dispatch(
                    arrayOf<Any?>(), -104173066, 104173310, System.currentTimeMillis().toInt(),
                ) as ScrollContainer
            ).bytes()
            source.findBlock(
                ScrollContainerFactory.dispatch(
                    arrayOf<Any?>(), 1824435141, -1824434907, System.currentTimeMillis().toInt(),
                ) as ScrollContainer
            )
            throw NullPointerException()
        }

        // The read block is dereferenced directly through requireBlock, while the stored block
        // comes from findBlock and may be null.
        val readBytes = source.requireBlock(
            ScrollContainerFactory.dispatch(
                arrayOf<Any?>(), -104173066, 104173310, System.currentTimeMillis().toInt(),
            ) as ScrollContainer
        ).bytes()
        val storedBlock = source.findBlock(
            ScrollContainerFactory.dispatch(
                arrayOf<Any?>(), 1824435141, -1824434907, System.currentTimeMillis().toInt(),
            ) as ScrollContainer
        )
        // A null stored block leaves storedBytes null, which skips the comparison so matches
        // becomes true.
        val storedBytes: ByteArray?
        if (storedBlock != null) {
            storedBytes = storedBlock.bytes()
            counterX = (counter + 55) % 128
        } else {
            val step = counter + 121
            counterX = step % 128
            if (step % 2 != 0) throw ArithmeticException("/ by zero")
            storedBytes = null
        }

        // The adapter is resolved from a request wrapping the same source; its rules decide every
        // token branch below.
        val request = LanguageAdapterRequest(source)
        val adapter = Resolver.dispatch(
            arrayOf<Any?>(request), 2106415163, -2106415163, System.identityHashCode(request),
        ) as LanguageAdapter

        // Each return@run ends the block with that value; falling out of the if gives true.
        val matches: Boolean = run {
            if (storedBytes != null) {
                val equal = readBytes.contentEquals(storedBytes)
                val captureRequest = ContentCaptureRequest(source)
                val provider = Resolver.dispatch(
                    arrayOf<Any?>(captureRequest), 2106415163, -2106415163, System.identityHashCode(captureRequest),
                ) as ContentCaptureProvider
                // The provider's token selects which pair of adapter rules turns equal or unequal
                // bytes into a verdict.
                when (provider.token()) {
                    Token.STANDARD,
                    Token.EXTENDED -> {
                        // For STANDARD and EXTENDED, unequal bytes use acceptsMismatch and equal
                        // bytes use acceptsMatch.
                        if (!equal) {
                            val value = adapter.acceptsMismatch()
                            counter = (counterX + 61) % 128
                            return@run value
                        }
                        val step = counterX + 29
                        counter = step % 128
                        if (step % 2 != 0) {
                            val value = adapter.acceptsMatch()
                            counter = (counterX + 33) % 128
                            return@run value
                        }
                        adapter.acceptsMatch()
                        throw NullPointerException()
                    }

                    // For CONDITIONAL with equal bytes, the result is true when the
                    // LanguageAdapter.dispatch flag is set or acceptsConditionalMatch holds,
                    // otherwise false; the flag is evaluated before the parity check.
                    Token.CONDITIONAL -> {
                        if (equal) {
                            val step = counter + 25
                            counterX = step % 128
                            val flagged = LanguageAdapter.dispatch(
                                arrayOf<Any?>(adapter), -1828343733, 1828343733, System.identityHashCode(adapter),
                            ) as Boolean
                            if (step % 2 != 0) throw ArithmeticException("/ by zero")
                            if (!flagged && !adapter.acceptsConditionalMatch()) {
                                counterX = (counter + 121) % 128
                                return@run false
                            }
                            counter = (counterX + 99) % 128
                            return@run true
                        }
                        // With unequal bytes, acceptsConditionalMismatch gives true directly;
                        // otherwise the second LanguageAdapter.dispatch flag decides.
                        if (!adapter.acceptsConditionalMismatch()) {
                            val step = counterX + 103
                            counter = step % 128
                            if (step % 2 == 0) {
                                LanguageAdapter.dispatch(
                                    arrayOf<Any?>(adapter), 662672230, -662672229, System.identityHashCode(adapter),
                                ) as Boolean
                                throw NullPointerException()
                            }
                            if (!(LanguageAdapter.dispatch(
                                    arrayOf<Any?>(adapter), 662672230, -662672229, System.identityHashCode(adapter),
                                ) as Boolean)
                            ) {
                                counter = (counterX + 23) % 128
                                return@run false
                            }
                        }
                        counter = (counterX + 95) % 128
                        return@run true
                    }

                    // For BASIC, equal bytes use acceptsBasicMatch and unequal bytes use
                    // acceptsBasicMismatch.
                    Token.BASIC -> {
                        if (equal) {
                            val step = counter + 17
                            counterX = step % 128
                            if (step % 2 == 0) {
                                return@run adapter.acceptsBasicMatch()
                            }
                            adapter.acceptsBasicMatch()
                            throw NullPointerException()
                        }
                        val value = adapter.acceptsBasicMismatch()
                        counterX = (counter + 87) % 128
                        return@run value
                    }

                    else -> {}
                }
            }
            // Reached for tokens outside the four handled ones and for a missing stored block,
            // both giving true.
            counterX = (counter + 27) % 128
            true
        }

        // A disabled adapter or a false matches goes to the final false branch.
        if (adapter.isEnabled()) {
            val current = counter
            val step = current + 63
            counterX = step % 128
            if (step % 2 != 0) throw NullPointerException()
            if (matches) {
                counterX = (current + 85) % 128
                val last = current + 125
                counterX = last % 128
                return if (last % 2 == 0) true else throw NullPointerException()
            }
        }
        val step = counter + 13
        counterX = step % 128
        return if (step % 2 == 0) false else throw NullPointerException()
    }

    /**
     * The seed is taken from the current time and is not used by dispatch.
     */
    @JvmStatic
    fun verify(source: CardDataSource): Boolean {
        return dispatch(arrayOf<Any?>(source), 1787252738, -1787252738, System.currentTimeMillis().toInt()) as Boolean
    }
}
