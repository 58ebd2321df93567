/*
 * Translates internal SessionSource values into the public activation-failure API: a source's
 * Style picks a SessionActivationFailureCause, a source is wrapped as a SessionActivationFailure,
 * and a public failure callback is adapted to accept sources.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.TerminalSession
import com.nordarex.tsdk.api.callbacks.SessionActivationFailure
import com.nordarex.tsdk.api.callbacks.SessionActivationFailureCause

internal fun SessionSource.Style.causeOf(): SessionActivationFailureCause = mapCause(this)

/**
 * The when is an expression with no else branch, so it compiles only while every Style is listed;
 * a new Style must be mapped here.
 */
private fun mapCause(style: SessionSource.Style): SessionActivationFailureCause = when (style) {
    SessionSource.Style.NETWORK -> SessionActivationFailureCause.NETWORK_CONNECTION_ERROR
    // Both device styles collapse into one cause, so callers cannot tell them apart.
    SessionSource.Style.DEVICE,
    SessionSource.Style.DEVICE_ALT -> SessionActivationFailureCause.DEVICE_STATE_FAILURE
    SessionSource.Style.NFC -> SessionActivationFailureCause.NFC_ERROR
    SessionSource.Style.CONFIG -> SessionActivationFailureCause.CONFIGURATION_VALIDATION_HASH_FAILURE
    SessionSource.Style.DEACTIVATED -> SessionActivationFailureCause.DEACTIVATED
    SessionSource.Style.INTERNAL -> SessionActivationFailureCause.INTERNAL_ERROR
}

internal fun SessionSource.asFailure(): SessionActivationFailure = wrapFailure(this)

private fun wrapFailure(source: SessionSource): SessionActivationFailure = SourceFailure(source)

/**
 * The returned function takes a SessionSource instead of a SessionActivationFailure, so internal
 * code can report sources directly.
 */
internal fun ((TerminalSession?, SessionActivationFailure?) -> Unit).asSessionCallback():
        (TerminalSession?, SessionSource?) -> Unit = SessionSourceCallback(this)
