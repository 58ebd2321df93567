/*
 * Runs one session check by sending a status request and then a state request through
 * TerminalCommand, and combining the two results into a SessionState. When the state is READY, a
 * DeviceRequest carrying LambdaHandlerTwo is sent only if isActive succeeds, so a failed check
 * sends nothing. Any other state sends a DeviceRequest carrying LambdaHandlerOne. isActive reads
 * values from the context, turns them into bytes through CryptoHelper, validates and logs those
 * bytes, and then writes a new StoredEntry.
 */
package com.nordarex.tsdk.crypto

class SessionHandler(private val context: SdkContext) {
    fun run() {
        val statusRequest = StatusRequest(context)
        // The result is cast to StatusResult, so any other return type throws ClassCastException
        // here.
        val status = TerminalCommand.dispatch(
            arrayOf<Any?>(statusRequest),
            2106415163,
            -2106415163,
            System.identityHashCode(statusRequest),
        ) as StatusResult
        val stateRequest = StateRequest(context)
        val stateResult = TerminalCommand.dispatch(
            arrayOf<Any?>(stateRequest),
            2106415163,
            -2106415163,
            System.identityHashCode(stateRequest),
        ) as StateResult
        // Only READY leads to the stored-entry check. NOT_READY goes to the else branch.
        when (getState(stateResult, status)) {
            SessionState.READY -> {
                if (isActive()) {
                    submitConfirmed()
                }
            }
            else -> {
                val req = DeviceRequest(context)
                TerminalCommand.dispatch(
                    arrayOf<Any?>(req, LambdaHandlerOne),
                    -162011425,
                    162011427,
                    System.identityHashCode(req),
                )
            }
        }
    }

    // Decrypts the stored entry, validates it and writes a new entry afterwards.
    private fun isActive(): Boolean {
        val entry = context.readEntry(
            StorageKeys.dispatch(arrayOf<Any?>(), -1924426624, 1924426856, System.currentTimeMillis().toInt()) as StorageKey,
        )
        // A missing entry or payload returns false before anything is logged or written back.
        val data = entry?.payload() ?: return false
        val keyBytes = context.readBytes(
            StorageKeys.dispatch(arrayOf<Any?>(), -273900594, 273900663, System.currentTimeMillis().toInt()) as StorageKey,
        )
        // A null config also returns early, which skips the log and the write.
        val config = StorageContext.dispatch(
            arrayOf<Any?>(context),
            2043102548,
            -2043102538,
            System.identityHashCode(context),
        ) as ConfigData? ?: return false
        // The payload, config and key bytes are combined here. A null result ends the check with
        // false.
        val bytes = CryptoHelper.dispatch(
            arrayOf<Any?>(data, config, keyBytes),
            381117577,
            -381117567,
            System.currentTimeMillis().toInt(),
        ) as ByteArray? ?: return false
        // This value is returned at the end. The log and write below run whether it is true or
        // false.
        val valid = ByteBlock.dispatch(
            arrayOf<Any?>(bytes),
            -1053207502,
            1053207502,
            System.currentTimeMillis().toInt(),
        ) as Boolean
        SessionLogger.dispatch(
            arrayOf<Any?>(context, ByteBlock(bytes)),
            699186009,
            -699186009,
            System.currentTimeMillis().toInt(),
        )
        // The new entry's name comes from this key, and its bytes are read from the context at
        // write time.
        val nameKey = StorageKeys.dispatch(
            arrayOf<Any?>(),
            2078430413,
            -2078430121,
            System.currentTimeMillis().toInt(),
        ) as StorageKey
        StorageContext.dispatch(
            arrayOf<Any?>(
                context,
                StoredEntry.create(
                    StorageKey.dispatch(
                        arrayOf<Any?>(nameKey),
                        -523876338,
                        523876338,
                        System.identityHashCode(nameKey),
                    ) as String,
                    context.readBytes(
                        StorageKeys.dispatch(
                            arrayOf<Any?>(),
                            -2138211136,
                            2138211449,
                            System.currentTimeMillis().toInt(),
                        ) as StorageKey,
                    ),
                ),
            ),
            1037938627,
            -1037938624,
            System.identityHashCode(context),
        )
        return valid
    }

    private fun submitConfirmed() {
        val req = DeviceRequest(context)
        TerminalCommand.dispatch(
            arrayOf<Any?>(req, LambdaHandlerTwo),
            -162011425,
            162011427,
            System.identityHashCode(req),
        )
    }

    companion object {
        /**
         * For example, a valid state with a status that has no value gives NOT_READY. Both checks
         * must pass to get READY.
         */
        private fun getState(
            stateResult: StateResult,
            status: StatusResult,
        ): SessionState =
            if (status.hasValue() && stateResult.isValid()) SessionState.READY else SessionState.NOT_READY
    }
}
