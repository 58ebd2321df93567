package com.nordarex.tsdk.crypto

/** The step a pin pad session has reached; CDA is the step at which CDA may apply. */
enum class StepResult {
    INITIAL,
    CDA
}
