package com.nordarex.tsdk.crypto

/** Kinds its callers pick between; plain values. */
enum class TrackKind {
    PRIMARY, SECONDARY
}
