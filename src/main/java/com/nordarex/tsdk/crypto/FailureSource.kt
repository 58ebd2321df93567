package com.nordarex.tsdk.crypto

/** Plain source of a terminal-creation failure entry; read by the hidden machinery. */
object FailureSource {
    @JvmField val SOURCE: Mode = Mode.DEFAULT
}

/** Plain holder of the source a container's terminal-creation failure is built from. */
class TerminalCreationFailure(val source: Any?)
