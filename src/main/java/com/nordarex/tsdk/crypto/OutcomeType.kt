package com.nordarex.tsdk.crypto

/** The kind of outcome screen shown at the end of a transaction. */
enum class OutcomeType {
    APPROVED
}
