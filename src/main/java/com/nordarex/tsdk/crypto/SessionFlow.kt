/*
 * Opens a session and narrows a list of pin pad configurations before passing it to
 * PaymentProcessor.finish. A readiness check comes first. If it fails, a ChoiceModeProvider is
 * dispatched with the disabling action and the flow stops. If it passes, the enabling action is
 * dispatched, and PaymentProcessor.resolve supplies a filter source and an optional early result.
 * The list is then pruned by comparing a stored value against an entry value. The method returns a
 * value only when resolve produced one, and null otherwise.
 */
package com.nordarex.tsdk.crypto

class SessionFlow(
    private val terminalContext: PinPadController,
    private val configHolder: ConfigHolder,
    private val dispatcher: TaskDispatcher
) {
    /**
     * Each call reruns the whole flow; nothing is cached between calls.
     */
    fun currentResult(): Result2? = openSession()

    private fun openSession(): Result2? {
        val reader = StackTraceAdapter(terminalContext)
        val ready = (BaseHolder.dispatch(
            arrayOf(reader), 2106415163, -2106415163, System.identityHashCode(reader)
        ) as PinKeyView).isReady()
        // When not ready, choice mode is dispatched with the disabling action and the flow returns
        // null.
        if (!ready) {
            val choice = ChoiceModeProvider(terminalContext)
            BaseHolder.dispatch(
                arrayOf(choice, SessionFlowAction2), -162011425, 162011427, System.identityHashCode(choice)
            )
            return null
        }

        val choice = ChoiceModeProvider(terminalContext)
        BaseHolder.dispatch(
            arrayOf(choice, SessionFlowAction4), -162011425, 162011427, System.identityHashCode(choice)
        )

        val pair = PaymentProcessor.resolve(terminalContext, configHolder, dispatcher)
        val filtered = pair.first
        val exitResult = pair.second
        // A non-null second element from resolve ends the flow before any filtering.
        if (exitResult != null) return exitResult

        if (filtered != null) {
            val storedValue = LongConversions.toLong(
                terminalContext.read(
                    StoreKeys.dispatch(
                        arrayOf<Any>(), -27164250, 27164453, System.currentTimeMillis().toInt()
                    ) as StoreKey
                )
            )
            // The double-bang throws NullPointerException if no entry exists for that key.
            val entry = terminalContext.findEntry(StoreKeys.entryKey())!!
            val entryValue = LongConversions.toLong(entry.value())
            @Suppress("UNCHECKED_CAST")
            val list = (BlockCipher3.dispatch(
                arrayOf(filtered), -421475609, 421475609, System.identityHashCode(filtered)
            ) as List<PinPadConfig>).toMutableList()
            val firstValue = BlockCipher3.dispatch(
                arrayOf(filtered), 849752609, -849752607, System.identityHashCode(filtered)
            ) as Long
            val secondValue = BlockCipher3.dispatch(
                arrayOf(filtered), 430222218, -430222215, System.identityHashCode(filtered)
            ) as Long

            // Example: stored 3 and entry 5 drop every PREFERRED config, while stored 5 and entry
            // 5 keep them and go on to the active check.
            if (storedValue < entryValue) {
                list.removeIf { config ->
                    config.status() == Defaults2.PREFERRED
                }
            } else {
                val decoder = DefaultDecoder(terminalContext)
                val active = (BaseHolder.dispatch(
                    arrayOf(decoder), 2106415163, -2106415163, System.identityHashCode(decoder)
                ) as StringPool).isActive()
                if (active) {
                    // Once a preferred configuration accepts both values, drop all the others
                    val anyAccepted = list.any { config ->
                        config.status() == Defaults2.PREFERRED &&
                            (PinPadConfig.dispatch(
                                arrayOf(config, terminalContext, firstValue, secondValue),
                                -1751786702, 1751786703, System.identityHashCode(config)
                            ) as Boolean)
                    }
                    // If no preferred config accepts both values, the list stays unchanged.
                    if (anyAccepted) {
                        list.removeIf { config ->
                            config.status() != Defaults2.PREFERRED
                        }
                    }
                }
            }
            // Runs only when filtered was non-null, and the flow still returns null afterward.
            PaymentProcessor.finish(PaymentProcessor, terminalContext, list, firstValue, secondValue)
        }
        return null
    }

    private fun PinPadConfig.status(): Defaults2 =
        PinPadConfig.dispatch(arrayOf(this), -2138557529, 2138557538, System.identityHashCode(this)) as Defaults2
}
