/*
 * Presents a SerializableSource as a TerminalCreationFailure, working out the exception and the
 * cause again on every property read.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.TerminalCreationFailure
import com.nordarex.tsdk.api.callbacks.TerminalCreationFailureCause

internal class CreationFailureImpl(private val source: SerializableSource) : TerminalCreationFailure {
    override val exception: Exception?
        get() {
            // When the source holds no value, there is no exception to report.
            val holder = source.value ?: return null
            return ResultMapper.toThrowable(holder)
        }
    override val cause: TerminalCreationFailureCause
        get() = causeFor(source.slot)
}
