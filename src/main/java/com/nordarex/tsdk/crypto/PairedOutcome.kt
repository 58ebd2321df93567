/*
 * Holds a value and a context and returns each one through the static dispatch, which picks a
 * reader from the selector pair. Both readers also step the shared flowState and flowStep
 * counters, and each reader has a throw that depends on the parity of those counters.
 */
package com.nordarex.tsdk.crypto

class PairedOutcome(
    private val value: OutcomeValue,
    private val context: OutcomeContext
) : Outcome() {

    /**
     * Selectors 644379629 and -644379629 sum to 0, so this reads the context.
     */
    fun context(): OutcomeContext =
        dispatch(arrayOf<Any?>(this), 644379629, -644379629, System.identityHashCode(this)) as OutcomeContext

    /**
     * These selectors sum to 1, so this reads the value.
     */
    fun value(): OutcomeValue =
        dispatch(arrayOf<Any?>(this), -1274688395, 1274688396, System.identityHashCode(this)) as OutcomeValue

    companion object {
        private var flowState = 0
        private var flowStep = 1

        // The selector reduces to first + second: 1 reads the value, anything else the context.
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, third: Int): Any? {
            val notFirst = first.inv()
            return if (first * 273 + second * -271 +
                ((second.inv() or notFirst or third.inv()).inv() or (first or second or third).inv()) * -272 +
                ((notFirst or third).inv() or (notFirst or second).inv()) * -272 +
                ((first or third).inv() or second) * 272 != 1
            ) readContext(args) else readValue(args)
        }

        private fun readValue(args: Array<Any?>): Any? {
            val outcome = args[0] as PairedOutcome
            val state = flowState
            val mixed = state or 0x27
            val doubled = mixed shl 1
            val negated = -(mixed and (state and 0x27).inv())
            val sum = (doubled xor negated) + ((negated and doubled) shl 1)
            flowStep = sum % 128
            val value = outcome.value
            // next reduces to flowState + 9, which is odd whenever flowState is even; flowState
            // starts at 0 and readContext stores only even sums, so the value is returned.
            val next = ((state or 0xa) shl 1) - (state xor 0xa) - 1
            flowStep = next % 128
            if (next % 2 != 0) {
                return value
            }
            throw NullPointerException()
        }

        private fun readContext(args: Array<Any?>): Any? {
            val outcome = args[0] as PairedOutcome
            val step = flowStep
            val low = step and 0x1f
            val high = (step or 0x1f) and low.inv()
            val carry = low shl 1
            // sum reduces to flowStep + 31; flowStep starts at 1 and both readers store only odd
            // values in it, so sum is even and the throw is skipped.
            val sum = ((high or carry) shl 1) - (high xor carry)
            var next = sum % 128
            flowState = next
            val context = outcome.context
            if (sum % 2 != 0) {
                throw ArithmeticException("/ by zero")
            }
            next += 50
            val last = next - 1
            flowStep = last % 128
            return context
        }
    }
}
