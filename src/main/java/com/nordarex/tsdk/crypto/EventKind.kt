package com.nordarex.tsdk.crypto

/** The kind of a session event. */
enum class EventKind {
    CANCELLED
}
