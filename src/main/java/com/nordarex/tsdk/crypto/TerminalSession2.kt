package com.nordarex.tsdk.crypto

/** The session a [SessionLabel] points at; clearing the label resets it. */
interface TerminalSession2 {
    fun reset()
}
