package com.nordarex.tsdk.crypto

/**
 * Kind of the record a session reports when it finishes (not [ResultKind2], the UI message a
 * timed record is shown as).
 */
enum class RecordOutcome { SESSION }
