package com.nordarex.tsdk.api.callbacks

interface TerminalCreationFailure {
    val exception: Exception?
    val cause: TerminalCreationFailureCause
}
