package com.nordarex.tsdk.crypto

/** Working state of the expand-listener string decoder. */
@Suppress("ClassName")
class setOnExpandListenerListenerImpl {
    @JvmField var index: Int = 0
    @JvmField var temp: Int = 0
    @JvmField var firstInt: Int = 0
}
