package com.nordarex.tsdk.crypto

/**
 * An outcome that names its kind and says whether it carries a result. Transaction (in Transaction.kt) names it
 * TransactionOutcome, but the sealed TransactionOutcome that ResultMapper maps has neither member and its three
 * kinds are all ResultMapper handles, so this shape stands under its own name.
 */
abstract class OutcomeRecord {
    abstract val kind: OutcomeKind

    abstract fun hasResult(): Boolean
}
