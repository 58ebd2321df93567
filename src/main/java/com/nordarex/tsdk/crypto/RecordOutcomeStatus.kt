package com.nordarex.tsdk.crypto

/** Status of the outcome a result record reports: completed, or how it was selected (not [ResultStatus]). */
enum class RecordOutcomeStatus { COMPLETED, DEFERRED, OFFLINE, ONLINE }
