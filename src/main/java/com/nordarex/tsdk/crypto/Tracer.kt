/*
 * Supplies a TintSource whose config returns a fixed debug configuration and whose createHandle
 * builds a handle through HandleFactory according to the endpoint's mode. Both overrides go
 * through the companion's dispatch, which reads and updates a counter and sequence shared by all
 * instances. Each path throws when the relevant value has the wrong parity, so success depends on
 * the calls made earlier.
 */
package com.nordarex.tsdk.crypto

internal class Tracer(private val endpoint: EuropeEndpoint) : TintSource {
    override fun createHandle(): SelectHandle =
        dispatch(arrayOf(this), -1353995908, 1353995909, System.identityHashCode(this)) as SelectHandle

    override fun config(): DebugConfig =
        dispatch(arrayOf(this), 1790886413, -1790886413, System.identityHashCode(this)) as DebugConfig

    companion object {
        private var counter = 0
        private var sequence = 1

        // Picks the member to run from a value mixed out of the three codes.
        @JvmStatic
        fun dispatch(args: Array<Any?>, code: Int, offset: Int, noise: Int): Any? {
            // The noise terms cancel, so the selector always equals code + offset (wrapping Int).
            // createHandle's pair gives -1353995908 + 1353995909 = 1 and runs createHandle.
            // config's pair sums to 0 and runs readConfig.
            val notCode = code.inv()
            val mixed = (notCode or offset).inv()
            val notOffset = offset.inv()
            val notNoise = noise.inv()
            val selector = code * 615 + offset * -613 + (noise or mixed or (notOffset or code).inv()) * 614 +
                (mixed or (notCode or notNoise).inv() or (notNoise or offset).inv()) * -1228 +
                ((code or notNoise or offset).inv() or (notCode or notOffset or notNoise).inv()) * 614
            // Every selector other than 1 falls to readConfig, so config's sum of 0 needs no
            // branch of its own.
            return if (selector != 1) readConfig(args) else createHandle(args)
        }

        // The counters steer the checks; a wrong parity ends in an exception.
        private fun readConfig(args: Array<Any?>): Any? {
            val tracer = args[0] as Tracer
            // state keeps counter's entry value, so both checks depend only on it. The first
            // throws for an odd counter, and the second needs counter + 87 to be odd. So the
            // method returns exactly when counter is even.
            var state = counter
            val step = state + 0x6d
            sequence = step % 128
            val config = tracer.divider
            // From counter 0, step is 109 and next is 87, so the first config call returns and
            // leaves sequence at 87.
            if (step % 2 == 0) {
                throw ArithmeticException("/ by zero")
            }
            state += 88
            val next = state - 1
            sequence = next % 128
            if (next % 2 != 0) {
                return config
            }
            throw NullPointerException()
        }

        private fun createHandle(args: Array<Any?>): Any? {
            val tracer = args[0] as Tracer
            // From sequence 1, step is 34, which is even, so a first call goes on with counter at
            // 34. An odd step still calls mode() once and then throws.
            val step = sequence + 0x21
            counter = step % 128
            if (step % 2 != 0) {
                tracer.endpoint.mode() == TransactionType
                throw NullPointerException()
            }
            val mode = tracer.endpoint.mode()
            // TransactionType and DefaultMode both use the same one-argument HandleFactory call.
            // Baseline also passes a Long read from the mode, and any other mode throws
            // NoWhenBranchMatchedException.
            if (mode != TransactionType) {
                if (mode is Baseline) {
                    val valueStep = sequence + 9
                    counter = valueStep % 128
                    val value = Baseline.dispatch(arrayOf(mode), -1438011862, 1438011862, System.identityHashCode(mode)) as Long
                    val handle = HandleFactory.dispatch(arrayOf<Any?>(tracer, value), -55659664, 55659665, System.currentTimeMillis().toInt()) as SelectHandle
                    if (valueStep % 2 == 0) {
                        return handle
                    }
                    throw NullPointerException()
                }
                if (mode != DefaultMode) {
                    throw NoWhenBranchMatchedException()
                }
                val defaultStep = sequence + 31
                counter = defaultStep % 128
                val handle = HandleFactory.dispatch(arrayOf<Any?>(tracer), 1434510462, -1434510462, System.currentTimeMillis().toInt()) as SelectHandle
                if (defaultStep % 2 == 0) {
                    return handle
                }
                throw NullPointerException()
            }
            // The handle is built before the parity check, so HandleFactory runs even on a call
            // that then throws.
            val handle = HandleFactory.dispatch(arrayOf<Any?>(tracer), 1434510462, -1434510462, System.currentTimeMillis().toInt()) as SelectHandle
            val transactionStep = sequence + 41
            counter = transactionStep % 128
            if (transactionStep % 2 == 0) {
                return handle
            }
            throw NullPointerException()
        }
    }

    /**
     * It is set once per instance, and readConfig returns it as is.
     */
    private val divider = DebugConfig.DEFAULT
}
