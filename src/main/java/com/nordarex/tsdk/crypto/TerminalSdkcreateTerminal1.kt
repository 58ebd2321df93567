package com.nordarex.tsdk.crypto

/** Packs the data bytes of a launch request ([DefaultFocus], [KeyedRequest], [SessionLaunch]); the packer sits behind the hidden class table, so [toBytes] throws. */
object TerminalSdkcreateTerminal1 {
    @JvmStatic
    fun toBytes(args: Array<out Any?>, key: Int, salt: Int, seed: Int): Any =
        throw UnsupportedOperationException("hidden class table")
}
