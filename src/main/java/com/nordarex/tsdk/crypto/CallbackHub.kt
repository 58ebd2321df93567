/*
 * Bundles three callbacks and an optional provider source, exposing each unchanged through a
 * read-only property of its own.
 */
package com.nordarex.tsdk.crypto

class CallbackHub(
    private val onTimed: (TimedRecord) -> Unit,
    private val onBoolean: (Boolean) -> Unit,
    private val source: ProviderSource?,
    private val onRecord: (AbstractRecord) -> Unit
) {
    val recordCallback: (AbstractRecord) -> Unit
        get() = onRecord
    /**
     * Nullable, so callers must handle a hub built without a source.
     */
    val providerSource: ProviderSource?
        get() = source
    val booleanCallback: (Boolean) -> Unit
        get() = onBoolean
    val timedCallback: (TimedRecord) -> Unit
        get() = onTimed
}
