package com.nordarex.tsdk.api

import com.nordarex.tsdk.api.callbacks.SessionActivationFailure
import java.util.UUID

/**
 * Represents a root Terminal Object.
 *
 */
interface Terminal {

    /**
     * Get the stored [installationId]
     *
     */
    val installationId: String?
    val installationPublicKey: ByteArray?

    /**
     * Configures beep volume
     *
     */
    fun configBeepVolume(volume: Float)

    /**
     * Establishes a [TerminalSession] with
     * the given merchant
     * so Payment Transactions can be performed
     * To deactivate the session, call [TerminalSession.deactivate]
     *
     * @param onSessionActivate The result, can be one successful establishing a [TerminalSession] or a [SessionActivationFailure]
     * @param onSessionTimeout A callback called when the session is timeout
     */
    fun activateSession(
        merchantId: UUID,
        emvConfiguration: ByteArray,
        onSessionActivate: (TerminalSession?, SessionActivationFailure?) -> Unit,
        onSessionTimeout: () -> Unit
    )

    /**
     * Disposes the Terminal.
     *
     */
    fun dispose()
}
