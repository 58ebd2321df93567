/*
 * Resolves an incoming Event into a Result2 for the record-handling pipeline. resolve passes
 * itself and the event to dispatch. dispatch first asks ResultResolver, giving it the controller,
 * request context, task dispatcher and event, and returns that result when it is non-null.
 * Otherwise it falls back to TransactionProcessor with the controller, the stored pinPadType and
 * the result holder.
 */
package com.nordarex.tsdk.crypto

class SessionStep(
    controller: PinPadController,
    requestContext: RequestContext,
    taskDispatcher: TaskDispatcher,
    resultHolder: ResultHolder,
    private val pinPadType: PinPadConfig
) : AbstractRecordHandler(controller, requestContext, taskDispatcher, resultHolder) {

    override fun resolve(enabled: Event): Result2 =
        dispatch(arrayOf<Any?>(this, enabled), -1919524316, 1919524316, System.identityHashCode(this)) as Result2

    companion object {
        // Branch-tracking counters
        private var sequenceA: Int = 0
        private var sequenceB: Int = 1

        // Routes to the event resolution; the numeric arguments are not used
        @JvmStatic
        fun dispatch(args: Array<Any?>, mode: Int, modeOffset: Int, seed: Int): Any? = resolveEvent(args)

        /**
         * args must hold the SessionStep at index 0 and the Event at index 1; any other types fail
         * the casts.
         */
        private fun resolveEvent(args: Array<Any?>): Any? {
            val step = args[0] as SessionStep
            val enabled = args[1] as Event
            val current = sequenceA
            // These steps rebuild c xor 0x7d and twice c and 0x7d, whose sum is c + 125; for
            // example, 0 gives 125.
            val common = current and 0x7d
            val rest = (current or 0x7d) and common.inv()
            val doubled = -(-(common shl 1))
            val sum = (rest xor doubled) + ((rest and doubled) shl 1)
            sequenceB = sum % 128
            val resolver = ResultResolver
            val resolved = ResultResolver.dispatch(
                arrayOf<Any?>(resolver, step.controller(), step.requestContext(), step.taskDispatcher(), enabled),
                1934549696,
                -1934549696,
                System.identityHashCode(resolver)
            ) as Result2?
            if (resolved != null) {
                val previous = sequenceB
                // Twice the OR minus the XOR is addition, so first is previous + 97; the lines
                // after it likewise compute previous + 9, and that is the value left in sequenceA.
                val first = ((previous or 0x61) shl 1) - (previous xor 0x61)
                sequenceA = first % 128
                val shared = previous and 9
                val shifted = ((previous xor 9) or shared) shl 1
                val negated = -((previous or 9) and shared.inv())
                val total = (shifted xor negated) + ((negated and shifted) shl 1)
                sequenceA = total % 128
                return resolved
            }
            val created = TransactionProcessor.dispatch(
                arrayOf<Any?>(step.controller(), step.pinPadType, step.resultHolder()),
                2066591893,
                -2066591893,
                System.currentTimeMillis().toInt()
            ) as Result2?
            val next = sequenceA + 4 - 1
            sequenceB = next % 128
            // next is sequenceA + 3, so an even sequenceA leads to returning the processor's
            // result.
            if (next % 2 != 0) {
                return created
            }
            throw ArithmeticException("/ by zero")
        }
    }
}
