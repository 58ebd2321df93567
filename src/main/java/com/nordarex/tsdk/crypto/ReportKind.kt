package com.nordarex.tsdk.crypto

/** What an error report is about. */
enum class ReportKind {
    PAIR_MISMATCH,
}
