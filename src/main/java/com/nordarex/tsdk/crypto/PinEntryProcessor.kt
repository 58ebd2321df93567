/*
 * Runs a PIN entry request through the transaction flow picked by flavor: Standard stores a zeroed
 * buffer into the local style request before calling flow.execute, Extended calls flow.process,
 * and any other flavor throws.
 */
package com.nordarex.tsdk.crypto

class PinEntryProcessor(
    private val session: PinPadSession5,
    private val config: TerminalConfig,
    private val flow: TransactionFlow2
) {

    fun handle(flavor: Flavor): EventResult {
        // State and window handle are read once up front but only the Standard branch passes them
        // on.
        val state = session.state()
        val windowManager = session.windowHandle()

        val windows = when (flavor) {
            Flavor.Standard -> {
                val deviceRequest = Window(session).getLocalStyle()
                val size = deviceRequest.requestConfig().size()
                // The buffer length comes from the request config, so a size of 0 stores an empty
                // array.
                val preferences = ByteArray(size)
                // Explicitly zero the buffer before it is stored in the request.
                for (i in 0 until size) {
                    preferences[i] = 0
                }
                deviceRequest.store(preferences)

                (this.flow).execute(
                    session,
                    config,
                    Terminal.current,
                    Flavor.Standard,
                    state,
                    windowManager
                )
            }

            Flavor.Extended -> {
                this.flow.process(
                    this.session,
                    this.config,
                    AccessibilityInfo.current,
                    unread.cdm
                )
            }

            else -> {
                // Fallback, which PinPadResolver picks for unknown pin pad types, ends up here.
                throw InvalidArgument(23, flavor.toString())
            }
        }
        return windows
    }
}
