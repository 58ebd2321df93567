package com.nordarex.tsdk.crypto

/** The element a [DetailsFieldAdapter] keeps; it holds no fields of its own. */
class DerSequence2 : Element() {
    override fun snapshot(): Element = DerSequence2()

    override fun restore(source: Element, offset: Int) {
        source as DerSequence2
    }
}
