package com.nordarex.tsdk.api.callbacks

interface SessionActivationFailure {
    val exception: Exception?
    val cause: SessionActivationFailureCause
}
