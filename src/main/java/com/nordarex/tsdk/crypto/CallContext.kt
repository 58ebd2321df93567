package com.nordarex.tsdk.crypto

/** The session callback's event, as TerminalSession6 passes it on. */
enum class CallContext {
    ONE,
    TWO,
    THREE,
    FOUR,
    FIVE,
    ERROR,
    ABORTED,
    TIMEOUT,
}
