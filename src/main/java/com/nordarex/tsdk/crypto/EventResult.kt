package com.nordarex.tsdk.crypto

/** What handling one transaction event or step came to. */
enum class EventResult {
    SUCCESS,
    COMPLETED,
    COMPLETE,
    DONE,
    FINISHED,
    HANDLED,
    PROCESSED,
    PROCEED,
    CONTINUE,
    PENDING,
    DEFERRED,
    UNCHANGED,
    UNSUPPORTED,
    EMPTY,
    DATA_READY,
    ENTRY_READY,
}
