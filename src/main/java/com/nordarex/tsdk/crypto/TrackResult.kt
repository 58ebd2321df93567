package com.nordarex.tsdk.crypto

/** Kinds its callers pick between; plain values. */
enum class TrackResult {
    PRIMARY, SECONDARY
}
