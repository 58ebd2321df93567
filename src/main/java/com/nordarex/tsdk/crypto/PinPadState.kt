package com.nordarex.tsdk.crypto

/** Parses binding data into a [TextCipher.Binding] and encodes a binding back into the data the session loads. */
interface PinPadState {
    fun lookup(data: ByteArray): TextCipher.Binding?
    fun encode(binding: TextCipher.Binding): ByteArray
}
