package com.nordarex.tsdk.crypto

/** Switches of the pin pad layout. */
object PinPadFlags {
    @JvmField
    var useShiftedLayout: Boolean = false
}
