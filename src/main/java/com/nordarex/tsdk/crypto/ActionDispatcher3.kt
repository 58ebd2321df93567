/*
 * Resolves an EventResult for a Flavor by reading the session's reader state and passing it, with
 * the cipher, session, merchant holder and a Terminal mode, to CipherEngine.dispatch. resolve
 * packs the instance and flavor into an argument array for the static dispatch, which forwards to
 * process and ignores its id, check and seed arguments. The counters live in the companion object,
 * so every instance and every call shares them.
 */
package com.nordarex.tsdk.crypto

class ActionDispatcher3(
    private val session: PinPadSession6,
    private val merchantHolder: MerchantIdHolder,
    private val cipher: CipherEngine,
) {

    companion object {
        // Rolling counters; an unexpected parity ends in a NullPointerException.
        private var counter = 1
        private var counterY = 0

        @JvmStatic
        fun dispatch(args: Array<Any?>, id: Int, check: Int, seed: Int): Any? = process(args)

        private fun process(args: Array<Any?>): Any? {
            // Argument order is fixed: index 0 holds the dispatcher and index 1 the flavor; any
            // other type fails with a ClassCastException.
            val dispatcher = args[0] as ActionDispatcher3
            val flavor = args[1] as Flavor
            counter = (counterY + 85) % 128
            // The state is read before the block lookup and is passed unchanged to CipherEngine in
            // both flavor branches.
            val state = dispatcher.session.readerState()
            val block = dispatcher.session.findBlock(
                ScrollContainerFactory.dispatch(
                    arrayOf<Any?>(), -229819654, 229819706, System.currentTimeMillis().toInt(),
                ) as ScrollContainer
            )
            if (block != null) {
                counter = (counterY + 47) % 128
                block.bytes()
                counterY = (counter + 95) % 128
            }

            // Only PRIMARY and SECONDARY yield a result; any other flavor throws
            // TransactionException with code 23 and the flavor's name.
            return when (flavor) {
                Flavor.PRIMARY -> {
                    val cipher = dispatcher.cipher
                    // The array order (cipher, session, merchant holder, mode, flavor, state) must
                    // match what CipherEngine.dispatch reads; the result is cast to a non-null
                    // EventResult.
                    val result = CipherEngine.dispatch(
                        arrayOf<Any?>(cipher, dispatcher.session, dispatcher.merchantHolder,
                            Terminal.primaryMode,
                            Flavor.PRIMARY,
                            state),
                        501763242, -501763231, System.identityHashCode(cipher),
                    ) as EventResult
                    counterY = (counter + 17) % 128
                    result
                }
                Flavor.SECONDARY -> {
                    val cipher = dispatcher.cipher
                    val result = CipherEngine.dispatch(
                        arrayOf<Any?>(cipher, dispatcher.session, dispatcher.merchantHolder,
                            Terminal.secondaryMode,
                            Flavor.SECONDARY,
                            state),
                        501763242, -501763231, System.identityHashCode(cipher),
                    ) as EventResult
                    // counterY starts at 0 and every update adds an even amount modulo 128 (102 or
                    // 64 in total per call), so it stays even; with 0, next is 19, which is odd,
                    // and the result is returned.
                    val next = counterY + 19
                    counter = next % 128
                    if (next % 2 != 0) result else throw NullPointerException()
                }
                else -> throw TransactionException(23, flavor.toString())
            }
        }
    }

    /**
     * The seed is this instance's identity hash, which dispatch does not use.
     */
    fun resolve(flavor: Flavor): EventResult {
        return dispatch(arrayOf<Any?>(this, flavor), 266632067, -266632067, System.identityHashCode(this)) as EventResult
    }
}
