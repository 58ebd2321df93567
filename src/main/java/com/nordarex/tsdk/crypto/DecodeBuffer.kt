package com.nordarex.tsdk.crypto

/** Position of a decoder in its input and its running character; over a sequence, the parts it walks through. */
class DecodeBuffer @JvmOverloads constructor(@JvmField val parts: Array<out Any?> = emptyArray()) {
    @JvmField var position: Int = 0
    @JvmField var value: Char = '\u0000'
}
