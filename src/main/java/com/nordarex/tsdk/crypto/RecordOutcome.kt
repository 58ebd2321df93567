package com.nordarex.tsdk.crypto

/**
 * Kind of the outcome a result record reports: a finished session, or how a transaction ended
 * (not [ResultKind2], the UI message a timed record is shown as).
 */
enum class RecordOutcome {
    SESSION, APPROVED, DECLINED, REFERRED, PENDING, REVERSED, CARD_REMOVED, CANCELLED, ERROR, FAILED, NOT_SUPPORTED,
    TIMED_OUT
}
