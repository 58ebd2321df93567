package com.nordarex.tsdk.crypto

/** Which kind of outcome a [OutcomeRecord] is. */
enum class OutcomeKind {
    TRANSACTION
}
