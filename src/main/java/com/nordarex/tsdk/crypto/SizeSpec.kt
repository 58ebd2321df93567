package com.nordarex.tsdk.crypto

/** A pair of ints (e.g. a size); subclasses that keep their own size pass null. */
open class SizeSpec(val first: Int, val second: Int) {
    constructor(source: Any?) : this(0, 0)
}
