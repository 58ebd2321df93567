package com.nordarex.tsdk.crypto

/**
 * Handler that accepts a [DecoderHandle] and leaves it unchanged.
 */
internal object ViewYUpdater : (DecoderHandle) -> Unit {
    override fun invoke(handle: DecoderHandle) = ignore(handle)

    private fun ignore(handle: DecoderHandle) {
    }
}
