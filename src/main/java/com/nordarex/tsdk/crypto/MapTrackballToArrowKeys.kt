/*
 * Abstract base that holds a state description and an optional hint color. Its getters and
 * toString read and advance companion counters shared by the instances of every subclass.
 */
package com.nordarex.tsdk.crypto

public abstract class MapTrackballToArrowKeys(host: Int, private val hideNavigation: StateDescription, private val selectHint: HintTextColor?) : ProcessingTimeout(host) {
    public val stateDescription: StateDescription
        get() {
            // With turn at 0, next is 81, which is odd, so the state is returned. This getter
            // never writes turn.
            val current = turn
            phase = (current + 7) % 128
            val state: StateDescription = hideNavigation
            val next = current + 81
            phase = next % 128
            if (next % 2 != 0) {
                return state
            }
            throw NullPointerException()
        }
    public val hintColor: HintTextColor?
        get() {
            phase = (turn + 29) % 128
            val color: HintTextColor? = selectHint
            turn = (phase + 9) % 128
            return color
        }
    private companion object {
        // Rolling counters kept modulo 128; their parity decides whether a read fails.
        private var phase: Int = 1
        private var turn: Int = 0
    }
    public override fun toString(): String {
        // From the initial phase of 1, next is 56, which is even, so an empty string is returned
        // and turn becomes 56.
        val next = phase + 55
        turn = next % 128
        if (next % 2 == 0) {
            EnableLocalAttestationForDebugBuilds
            return ""
        }
        EnableLocalAttestationForDebugBuilds
        throw NullPointerException()
    }
}
