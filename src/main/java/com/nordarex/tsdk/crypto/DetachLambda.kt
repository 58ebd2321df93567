package com.nordarex.tsdk.crypto

internal object DetachLambda : (DecoderHandle) -> Unit {

    // Only requires a non-null handle; nothing else is done with it.
    override fun invoke(handle: DecoderHandle) {
    }
}
