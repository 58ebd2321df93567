/*
 * Presents a SessionSource as a SessionActivationFailure, recomputing both properties from the
 * source on every read.
 */
package com.nordarex.tsdk.crypto

import com.nordarex.tsdk.api.callbacks.SessionActivationFailure
import com.nordarex.tsdk.api.callbacks.SessionActivationFailureCause

internal class SourceFailure(
    private val source: SessionSource,
) : SessionActivationFailure {

    /**
     * Null when the source holds no value.
     */
    override val exception: Exception? get() = source.value?.let { ResultMapper.toThrowable(it) }

    override val cause: SessionActivationFailureCause get() = source.style.causeOf()
}
