package com.nordarex.tsdk.crypto

/** The input side of an operation; [OpDispatcher] maps its [Kind] to the [OutputSpec.Kind] of the same name. */
class InputSpec {
    enum class Kind { PRIMARY, SECONDARY }
}
