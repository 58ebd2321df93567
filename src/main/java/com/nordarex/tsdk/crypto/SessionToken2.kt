package com.nordarex.tsdk.crypto

/** A session token; its one member is the Base64 payload. */
class SessionToken2(val payload: String) {
    companion object {
        @JvmStatic
        fun dispatch(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
            (args[0] as SessionToken2).payload
    }
}
