package com.nordarex.tsdk.crypto

/** Key pair of a terminal, as a launch request names it. */
interface TerminalKeyPair {
    fun publicKey(): Int
}
