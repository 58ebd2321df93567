package com.nordarex.tsdk.crypto

/** The launch headers of a session launch request. */
object LaunchModes {
    /** Its tag bytes sit in the hidden tables, like RequestType.SDK. */
    @JvmField
    val DEFAULT: LaunchSource = object : LaunchSource {
        override fun firstTag(): Int = throw UnsupportedOperationException()
        override fun secondTag(): Int = throw UnsupportedOperationException()
        override fun defaultFirstParam(): Int = throw UnsupportedOperationException()
        override fun defaultSecondParam(): Int = throw UnsupportedOperationException()
    }
}
