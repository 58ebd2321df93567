package com.nordarex.tsdk.crypto

/** Feedback on a transaction step; [Result] is the outcome a tone is played for. */
interface Feedback {
    enum class Result {
        SUCCESS,
        FAILURE,
    }

    /** Plays the tone for [result]. */
    fun play(result: Result)
}
