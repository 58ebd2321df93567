package com.nordarex.tsdk.crypto

/** Status of the record a session reports when it finishes (not [ResultStatus]). */
enum class RecordOutcomeStatus { COMPLETED }
