package com.nordarex.tsdk.crypto

/**
 * Wraps a pair of strings into a [DecoderHandle] backed by a [PairStringDecoder].
 */
internal object PairWrapperFactory : (Pair<String, String>) -> DecoderHandle {
    override fun invoke(pair: Pair<String, String>): DecoderHandle {
        return DecoderHandle(PairStringDecoder(pair))
    }
}
