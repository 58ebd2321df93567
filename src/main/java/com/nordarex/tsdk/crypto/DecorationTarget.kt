package com.nordarex.tsdk.crypto

/** What a [Decorator] draws for: the colour and the padding (zero for none). */
interface DecorationTarget {
    fun intValue(): Int

    fun floatValue(): Float
}
