package com.nordarex.tsdk.crypto

/** Kind of a timed result record. */
enum class ResultKind2 {
    SESSION, APPROVED, DECLINED, REFERRED, PENDING, REVERSED, CARD_REMOVED, CANCELLED, ERROR, FAILED, NOT_SUPPORTED, TIMED_OUT
}
