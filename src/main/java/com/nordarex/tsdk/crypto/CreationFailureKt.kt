/*
 * Holds the factories behind creation-failure reporting: wrapCallback builds the adapter that
 * calls creationFailure when a failure arrives, and the resulting object's cause reads causeFor.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.Terminal
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailure
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailureCause

/**
 * Passes the slot to slotCause, which is private to this file.
 */
internal fun causeFor(slot: Slot): TerminalCreationFailureCause = slotCause(slot)

/**
 * Maps a [Slot] to its [TerminalCreationFailureCause].
 */
private fun slotCause(slot: Slot): TerminalCreationFailureCause = when (slot) {
    Slot.SLOT_1 -> TerminalCreationFailureCause.NETWORK_CONNECTION_ERROR
    // SLOT_2 and SLOT_3 both map to DEVICE_STATE_FAILURE, so the cause alone cannot tell them
    // apart.
    Slot.SLOT_2 -> TerminalCreationFailureCause.DEVICE_STATE_FAILURE
    Slot.SLOT_3 -> TerminalCreationFailureCause.DEVICE_STATE_FAILURE
    Slot.SLOT_4 -> TerminalCreationFailureCause.INTERNAL_ERROR
    Slot.SLOT_5 -> TerminalCreationFailureCause.UNSUPPORTED_ANDROID_OS_VERSION
    Slot.SLOT_6 -> TerminalCreationFailureCause.TERMINAL_NOT_INITIALISED_YET
}

internal fun creationFailure(source: SerializableSource): TerminalCreationFailure = CreationFailureImpl(source)

internal fun wrapCallback(callback: (Terminal?, TerminalCreationFailure?) -> Unit): (Terminal?, SerializableSource?) -> Unit = CreationCallbackWrapper(callback)
