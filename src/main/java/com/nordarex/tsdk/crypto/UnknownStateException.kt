/*
 * Illegal-state error whose message is the ordinal of the given BeepVolume.Level.
 */
package com.nordarex.tsdk.crypto

class UnknownStateException(state: BeepVolume.Level) : IllegalStateException(
    state.ordinal.toString()
)
