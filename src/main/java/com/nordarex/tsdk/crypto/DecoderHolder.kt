/*
 * Holds a Codec and a CharDecoder together in a serializable object, exposes each through getters,
 * and reports a flag that is always false.
 */
package com.nordarex.tsdk.crypto

import java.io.Serializable

class DecoderHolder(codec: Codec, charDecoder: CharDecoder) : Serializable {

    private val codec: Codec = codec
    private val charDecoder: CharDecoder = charDecoder
    private val flag: Boolean = false

    fun getDecoder(): CharDecoder {
        return charDecoder
    }

    fun isFlagged(): Boolean {
        return flag
    }

    fun loadCodec(): Codec = this.codec

    // Only the codec takes part in equality; the decoder is ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DecoderHolder

        // Codecs are compared by reference, so two holders are equal only when they share the same
        // Codec instance.
        if (codec !== other.codec) return false

        return true
    }

    override fun hashCode(): Int {
        return codec.hashCode() * 31 + flag.hashCode()
    }
}
