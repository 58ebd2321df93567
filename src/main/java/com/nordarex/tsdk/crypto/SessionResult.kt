package com.nordarex.tsdk.crypto

/** The session a factory opened or the [SessionError] why not; [Error] carries a failure message instead. */
open class SessionResult(val session: Any?, val error: SessionError?) {

    /** A failed scan or sync, described by its message. */
    class Error(val message: String) : SessionResult(null, null) {
        companion object {
            /** Reads the message of the error in args[0]. */
            @JvmStatic
            fun describe(args: Array<Any?>, first: Int, second: Int, seed: Int): Any =
                (args[0] as Error).message
        }
    }
}
