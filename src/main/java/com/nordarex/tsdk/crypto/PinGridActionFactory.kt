package com.nordarex.tsdk.crypto

/**
 * Builds a decoder handle that is configured by a [PinGridConfigurer] for the given color.
 */
internal object PinGridActionFactory : (PinGridColor) -> DecoderHandle {

    override fun invoke(color: PinGridColor): DecoderHandle {
        return create(color)
    }

    fun create(color: PinGridColor): DecoderHandle {
        return DecoderHandle(PinGridConfigurer(color))
    }
}
