package com.nordarex.tsdk.crypto

/** A minimum height a [MinHeightAdapter] keeps. */
class MinHeightValue : Element() {
    @JvmField var value: Int = 0

    override fun snapshot(): Element = MinHeightValue().also { it.value = value }

    override fun restore(source: Element, offset: Int) {
        value = (source as MinHeightValue).value
    }
}
