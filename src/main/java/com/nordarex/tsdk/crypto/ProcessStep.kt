/*
 * Resolves a step for a FeedbackFlag. TransactionDispatcher is asked first, with the session,
 * binding, processor and flag. Only when it returns null does RequestFactory build a result from
 * the session, pad type and component. resolve reaches runStep through dispatch. runStep steers
 * its branches with two companion counters that all instances share and that are kept below 128.
 */
package com.nordarex.tsdk.crypto

class ProcessStep(
    session: PinPadSession6,
    binding: CallbackBinding,
    processor: CipherEngine,
    component: Component,
    private val padType: PadType
) : BaseStep2(session, binding, processor, component) {

    companion object {
        // Branch state of the obfuscated control flow, kept modulo 128
        private var branchState = 0
        /**
         * branchCounter starts at 1 and is only set to (branchState + 111) % 128. Because
         * branchState is always even there, branchCounter stays odd.
         */
        private var branchCounter = 1

        @JvmStatic
        fun dispatch(
            args: Array<Any?>,
            key: Int,
            offset: Int,
            salt: Int
        ): Any? {
            return runStep(args)
        }

        private fun runStep(args: Array<Any?>): Any? {
            val processStep = args[0] as ProcessStep
            val flag = args[1] as FeedbackFlag
            val counter = branchCounter
            // This equals counter + 63, because twice (a or b) minus (a xor b) is a + b. An odd
            // counter makes the sum even; for example, the initial 1 gives 64, so the dispatcher
            // path is taken.
            val first = ((counter or 0x3f) shl 1) - (counter xor 0x3f)
            branchState = first % 128
            if (first % 2 == 0) {
                val result = TransactionDispatcher.dispatch(
                    arrayOf<Any?>(
                        TransactionDispatcher,
                        processStep.session,
                        processStep.binding,
                        processStep.processor,
                        flag
                    ), 1934549696, -1934549696,
                    System.identityHashCode(
                        TransactionDispatcher
                    )
                ) as EventResult?
                if (result != null) {
                    val state = branchState
                    val low = state and 0x6f
                    val merged = -(-((state xor 0x6f) or low))
                    // low plus merged reduces to state + 111. From branchState 64, branchCounter
                    // becomes 175 % 128 = 47, which is odd again.
                    val next = (low xor merged) + ((merged and low) shl 1)
                    branchCounter = next % 128
                    next % 2
                    return result
                }
                // No result from the dispatcher: build the request instead
                val fallback = RequestFactory.dispatch(
                    arrayOf<Any?>(processStep.session, processStep.padType, processStep.component),
                    -1472572113, 1472572113, System.currentTimeMillis().toInt()
                ) as EventResult?
                val counter2 = branchCounter
                val low2 = counter2 and 0x7d
                // This reduces to counter2 + 125, which is even for an odd counter, so fallback is
                // returned. branchCounter is left unchanged on this path.
                val mixed = low2 - (-(-((counter2 xor 0x7d) or low2))).inv() - 1
                branchState = mixed % 128
                if (mixed % 2 == 0) {
                    return fallback
                }
                throw NullPointerException()
            }
            TransactionDispatcher.dispatch(
                arrayOf<Any?>(
                    TransactionDispatcher,
                    processStep.session,
                    processStep.binding,
                    processStep.processor,
                    flag
                ), 1934549696, -1934549696,
                System.identityHashCode(
                    TransactionDispatcher
                )
            ) as EventResult?
            throw NullPointerException()
        }
    }

    /**
     * The value from dispatch is cast to a non-null EventResult, so a null from the fallback makes
     * this cast throw.
     */
    override fun resolve(flag: FeedbackFlag): EventResult {
        return dispatch(
            arrayOf<Any?>(
                this,
                flag
            ), -1943669887, 1943669887, System.identityHashCode(this)
        ) as EventResult
    }
}
