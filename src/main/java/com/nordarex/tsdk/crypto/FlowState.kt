package com.nordarex.tsdk.crypto

/** Where a [PaymentSession] stands. */
enum class FlowState {
    IDLE, ACTIVE, STOPPED, CANCELLED
}
