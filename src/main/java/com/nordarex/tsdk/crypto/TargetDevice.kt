package com.nordarex.tsdk.crypto

/** The device a [TextAppearance] is meant for; [EMPTY] names none. */
class TargetDevice(val id: String) {
    companion object {
        @JvmField val EMPTY = TargetDevice("")
    }
}
