package com.nordarex.tsdk.crypto

/** An outcome screen: its type and the display it builds. */
interface OutcomeScreen {
    fun outcomeType(): OutcomeType

    fun createDisplay(): OutcomeDisplay
}
