package com.nordarex.tsdk.crypto

/** A [CodedStatus] with code 5 and an optional message. */
class MenuItemEntry private constructor(tag: String?) : CodedStatus(5, tag) {
    /**
     * Public callers get no message: this passes null.
     */
    constructor() : this(null)
}
