package com.nordarex.tsdk.crypto

/** A candidate a [NameMatcher] checks: its owner's exposed name, its key and its nested candidates. */
interface Candidate {
    fun owner(): Owner
    fun key(): Any?
    fun names(): List<Candidate>

    /** Who exposes a candidate, under [name]. */
    interface Owner {
        fun name(): String
    }
}
