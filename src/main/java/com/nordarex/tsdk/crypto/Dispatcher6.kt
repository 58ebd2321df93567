/*
 * Routes SDK work through one integer-keyed dispatch method. Each wrapper packs its arguments into
 * an Array<Any?>, and dispatch sends them to one of four private handlers according to the sum of
 * its key and offset arguments. process walks a provider's tag sequence and checks each matching
 * tag through the detail and boolean handlers. It hands each tag to the terminal and ends early
 * with a response composed by the request handler when a check fails. When the sequence is
 * exhausted, it runs the terminal/card step and returns Result.FINISHED. Every handler also
 * advances the shared parityCounter and parityState fields, whose parity picks branches, so
 * earlier calls decide which branches later calls take.
 */
package com.nordarex.tsdk.crypto

object Dispatcher6 {
    // Flow counters updated along every path; some paths fail depending on their parity.
    private var parityCounter: Int = 0
    /**
     * Both fields stay in 0..127 because of the "% 128" after each update; every update here adds
     * a positive constant to a non-negative value first, so they never go negative.
     */
    private var parityState: Int = 1

    init {
        // The expressions reduce to plain addition: (a xor b) + ((a and b) shl 1) equals a + b,
        // and (s and -1) + (s or -1) equals s - 1. From a counter of 0 the step is 0 + 46 - 1 =
        // 45, so parityState becomes 45, and since 45 is odd no exception is thrown.
        val base = parityCounter
        val sum = (base xor 0x2e) + ((base and 0x2e) shl 1)
        val step = (sum and 0.inv()) + (sum or -1)
        parityState = step % 128
        if (step % 2 == 0) {
            throw NullPointerException()
        }
    }

    // Routes to one of the operations below according to the selector keys.
    @JvmStatic
    fun dispatch(args: Array<Any?>, key: Int, offset: Int, seed: Int): Any? {
        val notKey = key.inv()
        val notSeed = seed.inv()
        // The bitwise terms cancel bit for bit, so selector equals key + offset and seed has no
        // effect. For example, run passes -2077093479 and 2077093481, giving 2, and runBool passes
        // -728080975 and 728080976, giving 1.
        val selector = key * 302 + offset * 603 + ((notKey or notSeed).inv() or offset) * -602 +
                ((key or notSeed or offset).inv() or ((seed or notKey).inv() or (offset.inv() or notKey).inv())) * -301 +
                (notSeed or offset).inv() * 301
        when (selector) {
            1 ->
                return dispatchBool(args)
            2 -> return dispatchTwo(args)
            // Selector 3 comes from process, since -708446624 + 708446627 = 3.
            3 -> return dispatchHelper(args)
            else -> {
                // runCheck passes 155597982 and -155597982, summing to 0, so it lands here.
                return dispatchDetail(args)
            }
        }
    }

    /**
     * Expects args as [Terminal, Card] and always returns null. It fetches a Handle from Registry
     * and turns it into a String key. It then looks up a Tag from that key and the card's info,
     * and passes terminal and tag to Terminal.dispatchRun with a key pair that sums to 3.
     */
    private fun dispatchTwo(args: Array<Any?>): Any? {
        val terminal = args[0] as Terminal
        val card = args[1] as Card
        val base = parityCounter
        // ((b or 25) shl 1) - (b xor 25) equals b + 25, so a parityCounter of 0 gives 25, which is
        // odd, and the first branch runs.
        val step = ((base or 0x19) shl 1) - (base xor 0x19)
        parityState = step % 128
        if (step % 2 != 0) {
            // Both branches make the same calls and differ only in the last two arguments to
            // Tag.dispatchLookup: false and 28 here, true and 16 in the else branch.
            val handle = Registry.dispatchInstance(arrayOf(), -273900594, 273900663, System.currentTimeMillis().toInt()) as Handle
            Terminal.dispatchRun(arrayOf(terminal,
                    Tag.dispatchLookup(Handle.dispatchKey(arrayOf(handle), -523876338, 523876338, System.identityHashCode(handle)) as String,
                            Card.dispatchInfo(card), null, false, 28)), 1037938627,
                    -1037938624, System.identityHashCode(terminal))
        } else {
            val handle = Registry.dispatchInstance(arrayOf(), -273900594, 273900663, System.currentTimeMillis().toInt()) as Handle
            Terminal.dispatchRun(arrayOf(terminal,
                    Tag.dispatchLookup(Handle.dispatchKey(arrayOf(handle), -523876338, 523876338, System.identityHashCode(handle)) as String,
                            Card.dispatchInfo(card), null, true, 16)), 1037938627,
                    -1037938624, System.identityHashCode(terminal))
        }
        // low and mixed reduce to b and 0x39 and b or 0x39, and the next line yields b + 57; the
        // result only updates parityState.
        val base1 = parityCounter
        val low = base1 and 0x39
        val mixed = -(-((base1 xor 0x39) or low))
        val step1 = ((low or mixed) shl 1) - (mixed xor low)
        parityState = step1 % 128
        return null
    }

    /**
     * Expects args as [MerchantAnnotations, Terminal, RequestHandler<Terminal>, Provider, Card].
     * It returns either Result.FINISHED or the value of handler.dispatchCompose for the first tag
     * that fails a check.
     */
    private fun dispatchHelper(args: Array<Any?>): Any? {
        val annotations = args[0] as MerchantAnnotations

        val terminal = args[1] as Terminal

        @Suppress("UNCHECKED_CAST")
        val handler = args[2] as RequestHandler<Terminal>

        val provider = args[3] as Provider
        val card = args[4] as Card
        val base = parityState
        val high = base or 0x1f
        // 2(b or 31) minus the bits set in only one of b and 31 reduces to b + 31. The similar
        // form two lines below reduces to b + 15.
        val step = (high shl 1) - ((base and 0x1f).inv() and high)
        parityCounter = step % 128
        // The provider's TagSequence is fetched once, and the loop consumes it through this
        // iterator, so tags are visited in sequence order and each at most once.
        val iterator = (Provider.dispatchSequence(arrayOf(provider), 1816300930, -1816300927, System.identityHashCode(provider)) as TagSequence).iterator()
        val base1 = parityState
        val step1 = (base1 and 0xf) - (-(-(base1 or 0xf))).inv() - 1
        parityCounter = step1 % 128
        while (true) {
            if (!iterator.hasNext()) {
                // On exhaustion, the terminal/card step runs through selector 2 (dispatchTwo)
                // before FINISHED is returned, so it happens only when no tag stopped the loop.
                dispatch(arrayOf(terminal, card), -2077093479, 2077093481, System.currentTimeMillis().toInt())
                val finished = Result.FINISHED
                val base2 = parityCounter
                val step2 = (base2 xor 0x71) + ((base2 and 0x71) shl 1)
                parityState = step2 % 128
                return finished
            }
            val base3 = parityState
            // (b and 13) + (b or 13) equals b + 13, so the step is even, and the tag is handled in
            // the block below, exactly when parityState is odd; for example, a state of 1 gives
            // 14.
            val step3 = (base3 and 0xd) + (base3 or 0xd)
            parityCounter = step3 % 128
            if (step3 % 2 == 0) {
                val tag = iterator.next()
                val keyName = tag.dispatchItem().dispatchKeyName()
                val handle = Registry.dispatchInstance(arrayOf(), 619510704, -619510353, System.currentTimeMillis().toInt()) as Handle
                // The tag item's key name is compared with the String from a Registry handle
                // fetched under key pair sum 351 (not the 69 used in dispatchTwo). Only tags whose
                // names match go through the checks below.
                if (keyName == Handle.dispatchKey(arrayOf(handle), -523876338, 523876338, System.identityHashCode(handle)) as String) {
                    val step4 = parityCounter + 107
                    parityState = step4 % 128
                    // Both branches make the same call, selector 0 (dispatchDetail) with the tag
                    // and false, and negate its Boolean result, so rejected is true when the check
                    // fails.
                    val rejected = if (step4 % 2 == 0) {
                        !(dispatch(arrayOf(tag, false), 155597982, -155597982, System.currentTimeMillis().toInt()) as Boolean)
                    } else {
                        !(dispatch(arrayOf(tag, false), 155597982, -155597982, System.currentTimeMillis().toInt()) as Boolean)
                    }
                    // A failed detail check stops the loop at once: the remaining tags are never
                    // visited, and the terminal/card step at the end is skipped.
                    if (rejected) {
                        val base5 = parityState
                        val sum5 = (base5 and 6) + (base5 or 6)
                        val step5 = (sum5 and 0.inv()) + (sum5 or -1)
                        parityCounter = step5 % 128
                        if (step5 % 2 != 0) {
                            EventLogger.log(28835, null, 89)
                        } else {
                            EventLogger.log(20000, null, 6)
                        }
                        // The composed response is returned as the result of process in place of
                        // Result.FINISHED.
                        return handler.dispatchCompose(terminal, annotations)
                    }
                    // This key pair sums to 4; a false result from the terminal run for this tag
                    // likewise logs and ends processing with a composed response.
                    if (!(Terminal.dispatchRun(arrayOf(terminal, tag), -373894919, 373894923, System.currentTimeMillis().toInt()) as Boolean)) {
                        val base6 = parityCounter
                        val step6 = (base6 xor 0x21) + ((base6 and 0x21) shl 1)
                        parityState = step6 % 128
                        if (step6 % 2 == 0) {
                            EventLogger.log(19286, null, 99)
                        } else {
                            EventLogger.log(20001, null, 6)
                        }
                        return handler.dispatchCompose(terminal, annotations)
                    }
                } else {
                    // Tags with other names go to Terminal.dispatchRun under key pair sum 3, as in
                    // dispatchTwo, and the result is ignored, so these tags never stop the loop.
                    Terminal.dispatchRun(arrayOf(terminal, tag), 1037938627, -1037938624, System.identityHashCode(terminal))
                    val base7 = parityState
                    val low7 = base7 and 0x1d
                    val diff7 = (base7 or 0x1d) and low7.inv()
                    val twice7 = -(-(low7 shl 1))
                    val step7 = ((diff7 or twice7) shl 1) - (diff7 xor twice7)
                    parityCounter = step7 % 128
                }
                val base8 = parityCounter
                val step8 = (base8 xor 0x4d) + ((base8 and 0x4d) shl 1)
                parityState = step8 % 128
                continue
            }
            val keyName = iterator.next().dispatchItem().dispatchKeyName()
            val handle = Registry.dispatchInstance(arrayOf(), 619510704, -619510353, System.currentTimeMillis().toInt()) as Handle
            keyName == Handle.dispatchKey(arrayOf(handle), -523876338, 523876338, System.identityHashCode(handle)) as String
            throw NullPointerException()
        }
    }

    /**
     * Expects args as [Tag?, Boolean] and returns a Boolean. It returns true only when the tag's
     * name matches the Registry key, a child tag exists and passes the validity test, and both
     * dispatchBool checks on that child succeed. Every other case returns false or throws.
     */
    private fun dispatchDetail(args: Array<Any?>): Any? {
        val tag = args[0] as Tag?
        args[1] as Boolean
        val base = parityState
        // Reduces to b + 75 and throws when that is odd, that is, when parityState is even; for
        // example, a state of 1 gives 76 and continues.
        val sum = (base xor 0x4c) + ((base and 0x4c) shl 1)
        val step = (sum and 0.inv()) + (sum or -1)
        val counter = step % 128
        parityCounter = counter
        if (step % 2 != 0) {
            throw NullPointerException()
        }
        val keyName: String?
        if (tag != null) {
            val info: TagInfo? = tag.dispatchItem()
            if (info != null) {
                keyName = info.dispatchKeyName()
                val base1 = parityState
                val mixed1 = base1 xor 0x71
                val step1 = (((base1 and 0x71) or mixed1) shl 1) - mixed1
                parityCounter = step1 % 128
            } else {
                val base1 = parityState
                val low1 = base1 and 0x51
                val twice1 = ((base1 xor 0x51) or low1) shl 1
                val neg1 = -((base1 or 0x51) and low1.inv())
                val step1 = ((twice1 or neg1) shl 1) - (neg1 xor twice1)
                val counter1 = step1 % 128
                parityCounter = counter1
                if (step1 % 2 != 0) {
                    throw ArithmeticException("/ by zero")
                }
                val low2 = counter1 and 0xb
                val diff2 = (counter1 or 0xb) and low2.inv()
                val twice2 = -(-(low2 shl 1))
                val step2 = ((diff2 or twice2) shl 1) - (diff2 xor twice2)
                parityState = step2 % 128
                keyName = null
            }
        } else {
            val step1 = counter + 89
            parityState = step1 % 128
            keyName = null
        }
        val handle = Registry.dispatchInstance(arrayOf(), 619510704, -619510353, System.currentTimeMillis().toInt()) as Handle
        if (keyName == Handle.dispatchKey(arrayOf(handle), -523876338, 523876338, System.identityHashCode(handle)) as String) {
            // The child is looked up through Tag's own dispatch with selector 3 (212463970 -
            // 212463967), passing the tag and another Registry handle fetched under key pair sum
            // 119.
            val child = Tag.dispatch(arrayOf(tag,
                    Registry.dispatchInstance(arrayOf(), 195508491, -195508372, System.currentTimeMillis().toInt()) as Handle),
                    212463970, -212463967, System.identityHashCode(tag)) as Tag?
            var found = 0
            if (child != null) {
                val base1 = parityState
                val mixed1 = (base1 and 0x7d.inv()) or (base1.inv() and 0x7d)
                val twice1 = (base1 and 0x7d) shl 1
                val step1 = (mixed1 and twice1) + (twice1 or mixed1)
                parityCounter = step1 % 128
                val accepted = if (step1 % 2 != 0) !child.isValid() else child.isValid()
                if (accepted) {
                    System.currentTimeMillis()
                    System.currentTimeMillis()
                    found = 1
                }
            }
            if (found == 0) {
                val step1 = parityState + 126 - 1
                parityCounter = step1 % 128
            }
            // found is 1 only when a child exists and passed the parity-chosen validity test.
            if (found != 0) {
                val handle1 = Registry.dispatchInstance(arrayOf(), -973064348, 973064656, System.currentTimeMillis().toInt()) as Handle
                val noFlag = false
                // Both checks call dispatchBool (selector 1) on the child with failIfMissing false
                // but with different Registry handles (key pair sums 308 and 43). Both must return
                // true for the method to return true.
                if (dispatch(arrayOf(child, handle1, noFlag), -728080975, 728080976, System.currentTimeMillis().toInt()) as Boolean) {
                    if (dispatch(arrayOf(child,
                                    Registry.dispatchInstance(arrayOf(), 1795496776, -1795496733, System.currentTimeMillis().toInt()) as Handle,
                                    noFlag), -728080975, 728080976, System.currentTimeMillis().toInt()) as Boolean) {
                        val base1 = parityState
                        val low1 = base1 and 0x45
                        val step1 = ((base1 or 0x45) and low1.inv()) + (low1 shl 1)
                        parityCounter = step1 % 128
                        if (step1 % 2 == 0) {
                            return true
                        }
                        throw NullPointerException()
                    }
                    val base1 = parityCounter
                    val step1 = (base1 xor 0x52) + ((base1 and 0x52) shl 1) - 1
                    val state1 = step1 % 128
                    parityState = state1
                    val sum2 = state1 + 78
                    val step2 = (sum2 and 0.inv()) + (sum2 or -1)
                    parityCounter = step2 % 128
                    if (step2 % 2 == 0) {
                        // noFlag is false, so a failed second check returns false.
                        return noFlag
                    }
                    throw NullPointerException()
                }
                val base1 = parityState
                val step1 = ((base1 or 0x31) shl 1) - (base1 xor 0x31)
                parityCounter = step1 % 128
                val high2 = base1 or 7
                val step2 = (high2 shl 1) - ((base1 and 7).inv() and high2)
                parityCounter = step2 % 128
                // A failed first check returns false without running the second.
                return noFlag
            }
            val base1 = parityCounter
            val twice1 = (base1 or 0x15) shl 1
            val neg1 = -((base1.inv() and 0x15) or (base1 and 0x15.inv()))
            val step1 = (twice1 xor neg1) + ((neg1 and twice1) shl 1)
            val state1 = step1 % 128
            parityState = state1
            val mixed2 = state1 xor 0x17
            val step2 = (((state1 and 0x17) or mixed2) shl 1) - mixed2
            parityCounter = step2 % 128
            if (step2 % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            return false
        }
        // Reached only when keyName does not match. (b xor 25) - ((b and 25) shl 1).inv() - 1
        // reduces to b + 25, and the following step adds 47.
        val base1 = parityState
        val step1 = (base1 xor 0x19) - ((base1 and 0x19) shl 1).inv() - 1
        val counter1 = step1 % 128
        parityCounter = counter1
        val high2 = counter1 or 0x2f
        val twice2 = high2 shl 1
        val neg2 = -((counter1 and 0x2f).inv() and high2)
        val step2 = (twice2 xor neg2) + ((neg2 and twice2) shl 1)
        parityState = step2 % 128
        if (step2 % 2 == 0) {
            throw ArithmeticException("/ by zero")
        }
        return false
    }

    /**
     * Expects args as [Tag?, Handle?, Boolean] and looks up the tag's child for the handle through
     * Tag.dispatch with selector 3. A valid child passes when Tag.dispatch with selector 1 on it
     * returns true, and an existing child that fails either test yields false. A missing child
     * yields false when failIfMissing is set and true otherwise, provided the parity check passes.
     */
    private fun dispatchBool(args: Array<Any?>): Any? {
        val tag = args[0] as Tag?
        val handle = args[1] as Handle?
        val failIfMissing = args[2] as Boolean
        val base = parityCounter
        val step = (base xor 0x65) + ((base and 0x65) shl 1)
        parityState = step % 128
        val child = Tag.dispatch(arrayOf(tag, handle), 212463970, -212463967, System.identityHashCode(tag)) as Tag?
        if (child != null) {
            if (child.isValid()) {
                val base1 = parityState
                val step1 = ((base1 or 0x6a) shl 1) - (base1 xor 0x6a) - 1
                parityCounter = step1 % 128
                // When this step is odd, the child test still runs but the call ends in
                // NullPointerException, so only an even step reaches the test whose result counts.
                if (step1 % 2 != 0) {
                    Tag.dispatch(arrayOf(child), 2114156792, -2114156791, System.identityHashCode(child)) as Boolean
                    throw NullPointerException()
                }
                if (Tag.dispatch(arrayOf(child), 2114156792, -2114156791, System.identityHashCode(child)) as Boolean) {
                    val base2 = parityState
                    val mixed2 = base2 xor 0x13
                    val twice2 = -(-((base2 and 0x13) shl 1))
                    val step2 = (mixed2 xor twice2) + ((mixed2 and twice2) shl 1)
                    parityCounter = step2 % 128
                    val low3 = base2 and 0x4d
                    val high3 = -(-(base2 or 0x4d))
                    val step3 = (low3 and high3) + (high3 or low3)
                    parityCounter = step3 % 128
                    if (step3 % 2 != 0) {
                        throw ArithmeticException("/ by zero")
                    }
                    return true
                }
            }
            val base1 = parityCounter
            val low1 = base1 and 0x57
            val step1 = low1 + ((base1 xor 0x57) or low1)
            parityState = step1 % 128
            // (b and 87) + ((b xor 87) or (b and 87)) equals b + 87; an odd result returns false
            // for a child that exists but was not accepted.
            if (step1 % 2 != 0) {
                return false
            }
            throw NullPointerException()
        }
        val base1 = parityState
        val low1 = base1 and 0x15
        val high1 = -(-((base1 xor 0x15) or low1))
        val step1 = (low1 and high1) + (low1 or high1)
        val counter1 = step1 % 128
        parityCounter = counter1
        // failIfMissing decides the missing-child case: when it is true, false is returned at
        // once.
        if (failIfMissing) {
            val low2 = counter1 and 0x6f
            val diff2 = low2.inv() and (counter1 or 0x6f)
            val twice2 = -(-(low2 shl 1))
            val step2 = ((diff2 or twice2) shl 1) - (twice2 xor diff2)
            parityState = step2 % 128
            return false
        }
        // parityCounter ends at base1 + 91; for example, a base1 of 1 gives 92, which is even, so
        // true is returned.
        val step2 = base1 + 11
        parityCounter = step2 % 128
        val bumped = base1 + 93
        val step3 = bumped - 1 - 1
        parityCounter = step3 % 128
        if (step3 % 2 == 0) {
            return true
        }
        throw NullPointerException()
    }

    /**
     * Entry point for the terminal/card step; key pair sum 2 routes to dispatchTwo.
     */
    @JvmStatic
    fun run(terminal: Terminal, card: Card) {
        dispatch(arrayOf(terminal, card), -2077093479, 2077093481, System.currentTimeMillis().toInt())
    }

    /**
     * Selector 1 routes to dispatchBool with [tag, handle, flag], where flag acts as
     * failIfMissing.
     */
    private fun runBool(tag: Tag, handle: Handle, flag: Boolean): Boolean {
        return dispatch(arrayOf(tag, handle, flag), -728080975, 728080976, System.currentTimeMillis().toInt()) as Boolean
    }

    /**
     * Selector 0 falls to the else branch of dispatch, that is, dispatchDetail with [tag, flag].
     */
    private fun runCheck(tag: Tag, flag: Boolean): Boolean {
        return dispatch(arrayOf(tag, flag), 155597982, -155597982, System.currentTimeMillis().toInt()) as Boolean
    }

    /**
     * Public entry for tag processing: key pair sum 3 routes to dispatchHelper, which returns
     * FINISHED or the request handler's composed response.
     */
    @JvmStatic
    fun <T : Terminal> process(annotations: MerchantAnnotations,
        terminal: T,
        handler: RequestHandler<T>,
        provider: Provider,
        card: Card): Result {
        return dispatch(arrayOf(annotations, terminal, handler, provider, card), -708446624, 708446627, System.currentTimeMillis().toInt()) as Result
    }
}
