package com.nordarex.tsdk.crypto

/** A session token: the Base64 payload, and the mode that says which config list applies to it. */
class SessionToken2(val payload: String, val mode: TerminalInfo.Mode) {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            (args[0] as SessionToken2).payload
    }
}
