package com.nordarex.tsdk.crypto

/** The language adapter's element: plain field flags, copied whole by snapshot and restore. */
class FieldFlags : Element() {
    var flags: Int = 0

    override fun snapshot(): Element = FieldFlags().also { it.restore(this, 0) }

    override fun restore(source: Element, offset: Int) {
        flags = (source as FieldFlags).flags
    }
}
