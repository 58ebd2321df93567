package com.nordarex.tsdk.crypto

/** Outcome of evaluating one rule: met, not met, or skipped (treated like not met). */
enum class Step {
    MET,
    NOT_MET,
    SKIPPED
}
