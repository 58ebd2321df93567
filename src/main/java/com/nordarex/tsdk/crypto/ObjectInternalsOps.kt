package com.nordarex.tsdk.crypto

/** Working state of [LimbNumber]'s string decoder: the fields of [DecodeState] and its cursor. */
class ObjectInternalsOps : DecodeState() {
    @JvmField var arraycopy: Int = 0
}
