package com.nordarex.tsdk.crypto

/** The output side of an operation; [OpDispatcher] hands out its [Kind]. */
class OutputSpec {
    enum class Kind { PRIMARY, SECONDARY }
}
